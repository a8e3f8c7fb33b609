package com.priberio.recorder.presenter

import com.priberio.recorder.event.OnACtionEditor

/**
 * Adds nothing, and excuteHandler stays the empty base version.
 */
class EditorPresenter(mCallBack: OnACtionEditor) : BasePresenter<OnACtionEditor>(mCallBack) {
}
