/*
 * Shows each FilterType constant as a text row. mList is built once from the enum, so item count
 * and order never change and a reported position indexes FilterType.createFilterList() directly.
 * The click listener is set at bind time with that row's position; filepath is stored but not read
 * here.
 */
package com.priberio.recorder.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priberio.recorder.R
import com.priberio.recorder.interfaces.AddFilterListener
import com.priberio.recorder.utils.FilterType
import com.priberio.recorder.view.base.BaseViewHolder

/**
 * One item per filter of FilterType.createFilterList(); a tap reports the view and its position.
 */
class AddFilterAdapter(private val listener: AddFilterListener, private val filepath: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mList = FilterType.createFilterList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false)
        return FilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as FilterViewHolder
        // The label is the constant's name as written, such as GRAY_SCALE.
        mHolder.tvFilter.text = mList[position].name
        // The bound position stays valid because the list never changes.
        mHolder.itemView.setOnClickListener {
            listener.onClick(it, position)
        }
    }

    class FilterViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvFilter = itemView.findViewById<TextView>(R.id.tv_filter)
    }
}
