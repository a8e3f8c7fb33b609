/*
 * Reports an event by a string key with any number of values.
 */
package com.priberio.recorder.view.event

interface OnActionCallBack {
    fun callBack(key: String, vararg obj: Any?)
}
