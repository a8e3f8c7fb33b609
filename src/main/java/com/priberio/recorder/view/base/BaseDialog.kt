/*
 * Dialog base. onCreate sets the layout, then calls initPresenter and initView, so the views exist
 * when initView runs. mCallBack must be set before it is read.
 */
package com.priberio.recorder.view.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.priberio.recorder.view.event.OnActionCallBack

abstract class BaseDialog<T>(ctx: Context) : Dialog(ctx) {
    abstract fun getLayoutId(): Int
    protected var mPresenter: T? = null
    lateinit var mCallBack: OnActionCallBack

    abstract fun initView()

    abstract fun initPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initPresenter()
        initView()
    }

    fun setTransparentBG() {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
