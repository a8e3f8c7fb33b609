/*
 * Binds each Menu in mList to a row showing its thumbnail bitmap and name, inflated with mContext.
 * Taps are reported through mCallBack, inherited from BaseAdapter, with KEY_MENU as the key. The
 * adapter keeps the caller's list object, so any change to it must be followed by a notify call.
 */
package com.priberio.recorder.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priberio.recorder.R
import com.priberio.recorder.model.Menu
import com.priberio.recorder.view.base.BaseAdapter
import com.priberio.recorder.view.base.BaseViewHolder

/**
 * Lists the edit tools with their icon and name; a tap reports the position as obj[0].
 */
class MenuAdapter(private val mList: MutableList<Menu>, private val mContext: Context) : BaseAdapter() {
    companion object {
        /**
         * Lets the receiving callback tell a menu tap apart from other keys.
         */
        val KEY_MENU = "KEY_MENU"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_menu, parent, false)
        return MenuViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as MenuViewHolder
        val menu = mList[position]
        mHolder.ivMenu.setImageBitmap(menu.thumbnail)
        mHolder.tvMenu.text = menu.name
        // position is captured at bind; if mList changes without a rebind, the reported position
        // can point at a different item.
        mHolder.itemView.setOnClickListener {
            mCallBack.callBack(KEY_MENU, position)
        }
    }

    class MenuViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivMenu = itemView.findViewById<ImageView>(R.id.iv_menu)
        var tvMenu = itemView.findViewById<TextView>(R.id.tv_menu)
    }
}
