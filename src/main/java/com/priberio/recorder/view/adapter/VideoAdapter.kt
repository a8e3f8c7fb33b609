/*
 * Shows Media entries as video rows with a thumbnail, name, formatted duration and formatted size,
 * and passes taps to the mCallBack that comes from BaseAdapter. onCreateViewHolder inflates
 * item_video into a VideoViewHolder, and onBindViewHolder casts the entry at that position to
 * Video and fills the holder. A row tap sends KEY_SHOW_VIDEO with the video, and a menu icon tap
 * sends KEY_MENU_VIDEO with the icon view and the video. updateList swaps in a whole new list.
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
import com.priberio.recorder.model.Media
import com.priberio.recorder.model.Video
import com.priberio.recorder.utils.CommonUtils
import com.priberio.recorder.view.base.BaseAdapter
import com.priberio.recorder.view.base.BaseViewHolder

class VideoAdapter(private var mList: MutableList<Media>, private val context: Context) : BaseAdapter() {
    companion object{
        val KEY_MENU_VIDEO = "KEY_MENU_VIDEO"
        val KEY_SHOW_VIDEO = "KEY_SHOW_VIDEO"
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as VideoViewHolder
        // Every entry must be a Video; a Photo or other Media subtype makes this cast throw
        // ClassCastException.
        val video = mList[position] as Video
        // The thumbnail is a bitmap already held on the Video, so nothing is loaded here, unlike
        // PhotoAdapter, which loads from a path.
        mHolder.ivPhoto.setImageBitmap(video.thumbnail)
        mHolder.tvName.text = video.name
        // The raw duration and size values become display text through the shared CommonUtils
        // instance.
        mHolder.tvDuration.text = CommonUtils.getInstance().formatTime(video.duration)
        mHolder.tvSize.text = CommonUtils.getInstance().formatSize(video.size)
        mHolder.ivMenuMedia.setOnClickListener {
            mCallBack.callBack(KEY_MENU_VIDEO,mHolder.ivMenuMedia,video)
        }
        mHolder.itemView.setOnClickListener {
            mCallBack.callBack(KEY_SHOW_VIDEO,video)
        }
    }

    fun updateList(mList: MutableList<Media>) {
        // This keeps the given list rather than a copy, and notifyDataSetChanged rebinds every
        // visible row because no per-item change is reported.
        this.mList = mList
        notifyDataSetChanged()
    }

    class VideoViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivPhoto = itemView.findViewById<ImageView>(R.id.iv_photo)
        var ivMenuMedia = itemView.findViewById<ImageView>(R.id.iv_menu_media)
        var tvName = itemView.findViewById<TextView>(R.id.tv_name)
        var tvDuration = itemView.findViewById<TextView>(R.id.tv_duration)
        var tvSize = itemView.findViewById<TextView>(R.id.tv_size)
    }
}
