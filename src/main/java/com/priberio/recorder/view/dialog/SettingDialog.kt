/*
 * Lists the strings given to setData in a RecyclerView through SettingAdapter. The adapter reports
 * a choice to this dialog, which passes it on to its own mCallBack and then closes.
 */
package com.priberio.recorder.view.dialog

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberio.recorder.R
import com.priberio.recorder.view.adapter.SettingAdapter
import com.priberio.recorder.view.base.BaseDialog
import com.priberio.recorder.view.event.OnActionCallBack

class SettingDialog(ctx: Context) : BaseDialog<Any>(ctx), OnActionCallBack {
    private var arrData: MutableList<String> = ArrayList<String>()

    private lateinit var title: String

    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * Call this before initView, because the adapter is built from the list held at that moment.
     * The caller's list is kept without copying.
     */
    fun setData(arrData: MutableList<String>) {
        this.arrData = arrData
    }

    override fun initPresenter() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_setting
    }

    override fun initView() {
        setTransparentBG()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rc_setting).layoutManager = LinearLayoutManager(context)
        val adapter = SettingAdapter(arrData, context)
        adapter.mCallBack = this
        findViewById<RecyclerView>(R.id.rc_setting).adapter = adapter
    }

    override fun callBack(key: String, vararg obj: Any?) {
        // Only the first value from the adapter is forwarded, under the same key, so obj must hold
        // at least one element.
        mCallBack.callBack(key, obj[0])
        dismiss()
    }

}
