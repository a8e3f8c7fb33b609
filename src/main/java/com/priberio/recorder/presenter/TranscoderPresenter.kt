package com.priberio.recorder.presenter

import com.priberio.recorder.event.OnActionTranscoder

/**
 * Holds only the callback; it has no presenter logic of its own.
 */
class TranscoderPresenter constructor(mCallBack: OnActionTranscoder): BasePresenter<OnActionTranscoder>(mCallBack) {
}
