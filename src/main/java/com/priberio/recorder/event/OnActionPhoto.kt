package com.priberio.recorder.event

import com.priberio.recorder.model.Media

/**
 * onResultPhoto receives PhotoPresenter's own list, not a copy; the loader does not change it.
 */
interface OnActionPhoto : OnCallBack {
    fun renameSuccess()
    fun deleteSuccess()
    fun onResultPhoto(images: MutableList<Media>)
}
