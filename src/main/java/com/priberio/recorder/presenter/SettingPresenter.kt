/*
 * Presenter for an OnActionSetting view, adding nothing to BasePresenter.
 */
package com.priberio.recorder.presenter

import com.priberio.recorder.event.OnActionSetting

class SettingPresenter constructor(mCallBack: OnActionSetting): BasePresenter<OnActionSetting>(mCallBack) {
}
