package com.priberio.recorder.event

import com.priberio.recorder.model.Media

/**
 * onResultPhoto receives PhotoPresenter's own live list, not a copy.
 */
interface OnActionPhoto : OnCallBack {
    fun renameSuccess()
    fun deleteSuccess()
    fun onResultPhoto(images: MutableList<Media>)
}
