/*
 * Shows photos in a two-column grid and lets the user open, rename, share or delete them through a
 * presenter. initView finds the views, binds the list cached in App.storageCommon and asks the
 * presenter to load only when that list is empty. The presenter returns results through
 * onResultPhoto, which swaps the adapter's data and saves it back to the cache. Adapter callbacks
 * record the chosen photo, and the menu actions and rename dialog then act on it. Pull-to-refresh,
 * a broadcast, and a successful rename or delete each reload the list.
 */
package com.priberio.recorder.view.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider

import com.baoyz.widget.PullRefreshLayout
import com.priberio.recorder.App
import com.priberio.recorder.R
import com.priberio.recorder.event.OnActionPhoto
import com.priberio.recorder.model.Media
import com.priberio.recorder.model.Photo
import com.priberio.recorder.presenter.PhotoPresenter
import com.priberio.recorder.utils.CommonUtils
import com.priberio.recorder.view.adapter.PhotoAdapter
import com.priberio.recorder.view.base.BaseFragment
import com.priberio.recorder.view.dialog.RenameDialog
import com.priberio.recorder.view.event.OnActionCallBack
import java.io.File

class PhotoFrg : BaseFragment<PhotoPresenter>(), OnActionPhoto, OnActionCallBack,
        PullRefreshLayout.OnRefreshListener {

    /**
     * Set by the menu and show-image callbacks, then read by onMenuItemClick and the rename
     * result, so a callback must set it before those run.
     */
    private lateinit var photo: Photo
    private var rvPhoto: RecyclerView? = null
    private lateinit var photoAdapter: PhotoAdapter
    /**
     * Starts as the cached list object and is later replaced by each presenter result.
     */
    private lateinit var mList: MutableList<Media>
    private var refreshLayout: PullRefreshLayout? = null
    private lateinit var mReceiver: BroadcastReceiver

    companion object {
        val TAG: String = PhotoFrg::class.java.name
        var OUTPUT_PHOTO_DIRECTORY = "PhotoEditor"
        var DS_PHOTO_EDITOR_REQUEST_CODE = 200
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_photo
    }

    override fun initPresenter() {
        mPresenter = PhotoPresenter(this)
    }

    override fun initView(v: View) {

        rvPhoto = v.findViewById(R.id.rv_photo)
        refreshLayout = v.findViewById(R.id.refesh_layout)
        refreshLayout?.setOnRefreshListener(this)
        showData()
        initReceiver()
    }

    private fun initReceiver() {
        // Reloads the list on every matching broadcast; it is registered in initView and
        // unregistered in onDestroy.
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                mPresenter?.getScreenShotList()
            }
        }

        val filter = IntentFilter()
        filter.addAction("android.hardware.action.NEW_VIDEO")
        context?.registerReceiver(mReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        context?.unregisterReceiver(mReceiver)
    }

    private fun showData() {
        mList = App.storageCommon.mListPhoto
        initRecyclerView()

        // A non-empty cached list skips the load, while an empty one asks the presenter again each
        // time the view is built.
        if (mList.size != 0) return

        mPresenter?.getScreenShotList()
    }

    private fun initRecyclerView() {
        // The non-null assertions throw if the fragment is not attached to a context.
        rvPhoto?.layoutManager = GridLayoutManager(context!!, 2)
        photoAdapter = PhotoAdapter(mList, context!!)
        photoAdapter.mCallBack = this
        rvPhoto?.adapter = photoAdapter
    }

    override fun callBack(key: String, vararg obj: Any?) {
        // The key sets the layout of obj: the menu passes the anchor view and then the photo,
        // rename passes the new name, and show-image passes the photo.
        if (key.equals(PhotoAdapter.KEY_MENU_PHOTO)) {
            val view = obj[0] as ImageView
            photo = obj[1] as Photo
            // The x offset of -350 pixels moves popupMenuPhoto left of its anchor.
            popupMenuPhoto.showAsDropDown(view, -350, 0)
        } else if (key.equals(RenameDialog.KEY_CHANGE_NAME)) {
            val name = obj[0] as String
            mPresenter?.renameImage(photo, name)
        } else if (key.equals(PhotoAdapter.KEY_SHOW_IMAGE)) {
            val photo = obj[0] as Photo
            this.photo = photo
            showImage(photo)
        }
    }

    private fun showImage(photo: Photo) {
        val intent = Intent(Intent.ACTION_VIEW)
        // Wraps the file path in a content URI under the authority packageName + ".provider", and
        // the read flag lets the viewer app open it.
        intent.setDataAndType(FileProvider.getUriForFile(context!!, context!!.packageName + ".provider", File(photo.path)), "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }

    override fun onMenuItemClick(position: Int) {
        // Positions 0, 1 and 2 map to rename, share and delete; any other position does nothing.
        when (position) {
            0 -> {
                showDialogChangeName()
            }
            1 -> {
                CommonUtils.getInstance().shareFile(context!!, photo.path)
            }
            2 -> {
                mPresenter?.deleteImage(photo)
            }
        }
    }

    private fun showDialogChangeName() {
        val renameDialog = RenameDialog(context!!)
        renameDialog.setCurrentName(photo.name)
        renameDialog.setCancelable(false)
        renameDialog.mCallBack = this
        renameDialog.show()
    }

    override fun onRefresh() {
        // After 1500 ms this requests a reload and stops the spinner at once, without waiting for
        // the result.
        Handler().postDelayed(
                {
                    mPresenter?.getScreenShotList()
                    refreshLayout?.setRefreshing(false)
                },
                1500
        )

    }

    override fun onResultPhoto(images: MutableList<Media>) {
        mList = images
        photoAdapter.updateList(mList)
        // Writing the result back to the cache lets a later showData reuse it without loading.
        App.storageCommon.setListPhoto(images)
    }

    override fun renameSuccess() {
        // After a rename or delete, the whole list is fetched again instead of editing one item in
        // place.
        mPresenter?.getScreenShotList()
    }

    override fun deleteSuccess() {
        mPresenter?.getScreenShotList()
    }

}
