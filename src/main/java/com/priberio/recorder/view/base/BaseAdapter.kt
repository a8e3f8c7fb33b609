/*
 * Gives RecyclerView adapters a callback field, which must be set before its first read.
 */
package com.priberio.recorder.view.base

import androidx.recyclerview.widget.RecyclerView
import com.priberio.recorder.view.event.OnActionCallBack

abstract class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var mCallBack: OnActionCallBack
}
