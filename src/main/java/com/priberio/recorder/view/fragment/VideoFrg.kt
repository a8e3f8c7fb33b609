/*
 * Shows the recorded videos in a list and lets the user play, edit, rename, share, delete and sort
 * them through a presenter. initView wires the views and shows the list cached in
 * App.storageCommon, asking the presenter only when that list is empty. Presenter results arrive
 * in onResultVideoList, which feeds both the adapter and the cache. The adapter and the rename
 * dialog report user actions through callBack, using string keys. Menu actions then act on the
 * video chosen last. A broadcast receiver reloads the list on every new-video broadcast until
 * onDestroy.
 */
package com.priberio.recorder.view.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider

import com.baoyz.widget.PullRefreshLayout
import com.priberio.recorder.App
import com.priberio.recorder.R
import com.priberio.recorder.event.OnActionVideo
import com.priberio.recorder.model.Media
import com.priberio.recorder.model.Video
import com.priberio.recorder.presenter.VideoPresenter
import com.priberio.recorder.utils.CommonUtils
import com.priberio.recorder.view.activity.EditActivity
import com.priberio.recorder.view.adapter.VideoAdapter
import com.priberio.recorder.view.base.BaseFragment
import com.priberio.recorder.view.dialog.RenameDialog
import com.priberio.recorder.view.event.OnActionCallBack
import com.zaaach.toprightmenu.TopRightMenu
import java.io.File

class VideoFrg : BaseFragment<VideoPresenter>(), OnActionVideo,
    PullRefreshLayout.OnRefreshListener, OnActionCallBack,
    View.OnClickListener {
    private var refreshLayout: PullRefreshLayout? = null
    private var mList= mutableListOf<Media>()
    private var rvVideo: RecyclerView? = null
    private lateinit var videoAdapter: VideoAdapter
    /**
     * Set by the adapter's menu or show callbacks; the menu actions, rename and delete all read
     * it, so it must be assigned before any of them run.
     */
    private lateinit var video: Video
    /**
     * Holds the name confirmed in the rename dialog until renameSuccess applies it to the video.
     */
    private lateinit var newName: String
    private lateinit var mReceiver : BroadcastReceiver


    override fun initPresenter() {
        mPresenter = VideoPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_video
    }



    override fun initView(v: View) {
        refreshLayout = v.findViewById(R.id.refesh_layout)
        val imvSort: ImageView = v.findViewById(R.id.iv_sort)
        imvSort.setOnClickListener(this)
        refreshLayout?.setOnRefreshListener(this)
        rvVideo = v.findViewById(R.id.rv_video)
        showData()
        initReceiver()
        App.adMob?.loadNativeAds(requireContext(), v.findViewById<FrameLayout>(R.id.fr_ads))



    }

    private fun initReceiver() {
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                mPresenter?.getRecordVideoList()
            }
        }
        val filter = IntentFilter()
        filter.addAction("android.hardware.action.NEW_VIDEO")
        // Registered on the host context here and unregistered in onDestroy, so each reload
        // request while the fragment lives goes to the presenter.
        context?.registerReceiver(mReceiver,filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        context?.unregisterReceiver(mReceiver)
    }

    private fun showData() {
        mList = App.storageCommon.mListVideo
        initRecyclerView()
        // The adapter is built first, so a later onResultVideoList can call updateList on it. A
        // non-empty cache is shown as it is, and only an empty one triggers a fetch.
        if (mList.size != 0) return
        mPresenter?.getRecordVideoList()

    }

    override fun onRefresh() {
        // Waits 1500 ms before asking the presenter to reload, then hides the pull-to-refresh
        // spinner, whether or not the reload has finished.
        Handler().postDelayed({
            mPresenter?.getRecordVideoList()
            refreshLayout?.setRefreshing(false)
        }, 1500)
    }

    private fun initRecyclerView() {
        rvVideo?.layoutManager = LinearLayoutManager(context)

        videoAdapter = VideoAdapter(mList, context!!)
        videoAdapter.mCallBack = this
        rvVideo?.adapter = videoAdapter
    }

    override fun callBack(key: String, vararg obj: Any?) {
        when (key) {
            VideoAdapter.KEY_MENU_VIDEO -> {
                // For this key the adapter passes the anchor view first and the chosen video
                // second.
                val imvMenu: View = obj[0] as View
                video = obj[1] as Video
                popupMenuVideo.showAsDropDown(imvMenu, 100, 0)
            }
            RenameDialog.KEY_CHANGE_NAME -> {
                // The dialog passes the new name as its only argument. The video being renamed is
                // the one stored by the earlier menu callback.
                newName = obj[0] as String
                mPresenter?.renameVideo(video, newName)
            }
            VideoAdapter.KEY_SHOW_VIDEO -> {
                video = obj[0] as Video
                showVideo(video)
            }
        }
    }

    private fun showVideo(video: Video) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // Wraps the file path in a content URI whose authority is the package name plus
        // ".provider". The read-grant flag lets the outside player open it.
        intent.setDataAndType(FileProvider.getUriForFile(context!!, context!!.packageName + ".provider", File(video.path)), "video/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)

    }

    override fun onResultVideoList(videoList: MutableList<Media>) {
        mList = videoList
        videoAdapter.updateList(mList)
        // Keeping the shared cache in step means a recreated fragment shows this list without
        // fetching it again.
        App.storageCommon.mListVideo = videoList
    }

    override fun onMenuItemClick(position: Int) {
        // Positions follow the order of the video popup menu: 0 edit, 1 rename, 2 share, 3 delete.
        when (position) {
            0 -> {
                val intent = Intent(activity, EditActivity::class.java)
                intent.putExtra("img_path", video.path)
                Log.v("link", video.path)
                startActivity(intent)
            }
            1 -> showDialogChangeName()
            2 -> CommonUtils.getInstance().shareFile(context!!, video.path)
            3 -> mPresenter?.deleteVideo(video)

        }
    }

    private fun showDialogChangeName() {
        val dialog = RenameDialog(context!!)
        dialog.setCurrentName(video.name)
        dialog.setCancelable(false)
        dialog.mCallBack = this
        dialog.show()
    }

    override fun renameSuccess() {
        video.name = newName
        val index = mList.indexOf(video)
        mList.add(index, video)
        mList.remove(video)
        // The list holds the same Video object that was renamed, so pushing the list again shows
        // the new name in the adapter and the cache.
        onResultVideoList(mList)
    }

    override fun deleteSuccess() {
        // Removes the video chosen from the menu, then pushes the shorter list to the adapter and
        // the cache.
        mList.remove(video)
        onResultVideoList(mList)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_sort -> {
                val popupMenu = popupMenuSort
                // The negative x offset of 380 shifts the menu left of the sort icon. The click
                // listener is set again each time the menu opens.
                popupMenu.showAsDropDown(v, -380, 0)
                popupMenu.setOnMenuItemClickListener(object : TopRightMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(position: Int) {
                        when (position) {
                            0 -> sortByDate()
                            1 -> sortByCapacity()
                        }
                    }

                })
            }
        }

    }

    private fun sortByCapacity() {
        mPresenter?.sortByCapacity()
    }

    private fun sortByDate() {
        mPresenter?.sortByDate()
    }

    companion object {
        val TAG: String = VideoFrg::class.java.name
    }

}
