package com.priberio.recorder.presenter

import com.priberio.recorder.event.OnActionSTrancoder

/**
 * Holds only the callback; it has no presenter logic of its own.
 */
class TrancoderPresenter constructor(mCallBack: OnActionSTrancoder): BasePresenter<OnActionSTrancoder>(mCallBack) {
}
