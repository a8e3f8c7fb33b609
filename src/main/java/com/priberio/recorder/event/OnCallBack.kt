/*
 * Empty root interface that bounds BasePresenter's callback type T.
 */
package com.priberio.recorder.event

interface OnCallBack{

}
