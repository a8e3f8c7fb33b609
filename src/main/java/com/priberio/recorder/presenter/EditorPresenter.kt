package com.priberio.recorder.presenter

import com.priberio.recorder.event.OnActionEditor

/**
 * Adds nothing, and executeHandler stays the empty base version.
 */
class EditorPresenter(mCallBack: OnActionEditor) : BasePresenter<OnActionEditor>(mCallBack) {
}
