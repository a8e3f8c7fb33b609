/*
 * Callbacks for rename success, delete success and a loaded Media list.
 */
package com.priberio.recorder.event

import com.priberio.recorder.model.Media

interface OnActionVideo : OnCallBack {
    fun renameSuccess()
    fun deleteSuccess()
    fun onResultVideoList(videoList: MutableList<Media>)

}
