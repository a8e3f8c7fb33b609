/*
 * Lets the user edit a name in a dialog built on BaseDialog, with the field filled in from
 * setCurrentName. The cancel icon only closes the dialog. The change button refuses an empty
 * field; otherwise it sends the text to mCallBack under KEY_CHANGE_NAME and then closes.
 */
package com.priberio.recorder.view.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.priberio.recorder.R
import com.priberio.recorder.view.base.BaseDialog
import com.priberio.recorder.view.event.OnActionCallBack

class RenameDialog(ctx: Context) : BaseDialog<Any>(ctx), View.OnClickListener {
    /**
     * setCurrentName must be called before initView, which reads this lateinit field.
     */
    private lateinit var currentName: String

    fun setCurrentName(currentName: String) {
        this.currentName = currentName
    }

    override fun initPresenter() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_rename
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.bt_change_name).setOnClickListener(this)

        setTransparentBG()
        findViewById<EditText>(R.id.edt_new_name).setText(currentName)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iv_cancel) {
            dismiss()
        } else if (v.id == R.id.bt_change_name) {
            // Only zero-length text is refused, so a name made only of spaces passes. On refusal
            // an error shows on the field and the dialog stays open.
            if (findViewById<EditText>(R.id.edt_new_name).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.edt_new_name).error = context.getString(R.string.txt_not_empty)
                return
            }

            // The new name goes out as the single argument under KEY_CHANGE_NAME.
            mCallBack.callBack(KEY_CHANGE_NAME, findViewById<EditText>(R.id.edt_new_name).text.toString())
            dismiss()
        }
    }

    companion object {

        val KEY_CHANGE_NAME = "KEY_CHANG_NAME"
    }
}
