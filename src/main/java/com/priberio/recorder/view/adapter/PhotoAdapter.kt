/*
 * Shows Media entries as photo rows, loading each image from its path with Glide and passing taps
 * to the mCallBack that comes from BaseAdapter. onCreateViewHolder inflates item_photo into a
 * PhotoViewHolder, and onBindViewHolder fills it from the entry at that position. A row tap sends
 * KEY_SHOW_IMAGE with the photo, and a menu icon tap sends KEY_MENU_PHOTO with the icon view and
 * the photo. updateList swaps in a whole new list.
 */
package com.priberio.recorder.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.priberio.recorder.R
import com.priberio.recorder.model.Media
import com.priberio.recorder.model.Photo
import com.priberio.recorder.view.base.BaseAdapter
import com.priberio.recorder.view.base.BaseViewHolder

class PhotoAdapter(private var mList: MutableList<Media>, private val mContext: Context) : BaseAdapter() {
    companion object{
        val KEY_SHOW_IMAGE = "SHOW_IMAGE"
        val KEY_EDIT = "EDIT_IMAGE"
        val KEY_MENU_PHOTO = "KEY_MENU_PHOTO"
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_photo, parent, false)
        return PhotoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as PhotoViewHolder
        // Every entry must be a Photo; any other Media subtype makes this cast throw
        // ClassCastException.
        val photo = mList[position] as Photo
        mHolder.tvName.text = photo.name
        Glide.with(mContext).load(photo.path)
            .into(mHolder.ivPhoto)
        // Listeners are set again on each bind, so a recycled holder reports the photo it shows
        // now, not an earlier one.
        mHolder.ivMenuPhoto.setOnClickListener {
            mCallBack.callBack(KEY_MENU_PHOTO,mHolder.ivMenuPhoto,photo)
        }
        mHolder.itemView.setOnClickListener {
            mCallBack.callBack(KEY_SHOW_IMAGE,photo)
        }
    }

    fun updateList(images: MutableList<Media>) {
        mList = images
        notifyDataSetChanged()
    }


    class PhotoViewHolder(itemView: View) : BaseViewHolder(itemView) {
        //refs XML
        var ivPhoto = itemView.findViewById<ImageView>(R.id.iv_photo)
        var ivMenuPhoto = itemView.findViewById<ImageView>(R.id.iv_menu_media)
        var tvName = itemView.findViewById<TextView>(R.id.tv_name)
    }
}
