/*
 * Plain RecyclerView holder that adapters can use as is or extend.
 */
package com.priberio.recorder.view.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
