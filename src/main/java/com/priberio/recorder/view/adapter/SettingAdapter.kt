/*
 * Lists plain strings as setting rows, one item_setting row per string, and sends the tapped
 * string to the mCallBack that comes from BaseAdapter.
 */
package com.priberio.recorder.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priberio.recorder.R
import com.priberio.recorder.view.base.BaseAdapter
import com.priberio.recorder.view.base.BaseViewHolder

class SettingAdapter(arrData: MutableList<String>, private val mContext: Context) :
    BaseAdapter() {
    /**
     * This keeps the caller's list itself rather than a copy, so later edits to that list change
     * what getItemCount and onBindViewHolder read.
     */
    private var mList: MutableList<String> = arrData
    companion object {
        val KEY_MENU_PHOTO = "KEY_MENU_PHOTO"
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_setting, parent, false)
        return SettingViewHolder(view)
    }
    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as SettingViewHolder
        val value = mList[position]
        mHolder.tvItemSetting.text = value
        mHolder.itemView.setOnClickListener {
            // Only an empty key and the row text are sent, so two equal strings look the same to
            // the callback.
            mCallBack.callBack("", value)
        }
    }

    class SettingViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvItemSetting = itemView.findViewById<TextView>(R.id.tv_item_setting)
    }
}
