/*
 * Lets the user pick one video from the device gallery and either open it in the editor screen or
 * turn it into a GIF. Both buttons open the same Matisse picker, and onActivityResult tells the
 * two apart by request code. For the editor, the picked content URI is turned into a file path
 * through a MediaStore query and passed to EditActivity. For a GIF, showLoading first stores a
 * progress dialog in the dialog field, then VideoToGIF runs with this fragment as its
 * FFMpegCallback, and the callbacks close that same dialog. onSuccess also shows GIFDialog with
 * the finished file.
 */
package com.priberio.recorder.view.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View

import androidx.loader.content.CursorLoader

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.afollestad.materialdialogs.MaterialDialog
import com.priberio.recorder.R
import com.priberio.recorder.event.OnActionEditor
import com.priberio.recorder.interfaces.FFMpegCallback
import com.priberio.recorder.presenter.EditorPresenter
import com.priberio.recorder.utils.GifSizeFilter
import com.priberio.recorder.utils.OptiUtils
import com.priberio.recorder.utils.VideoToGIF
import com.priberio.recorder.view.activity.EditActivity
import com.priberio.recorder.view.activity.MainActivity
import com.priberio.recorder.view.base.BaseFragment
import com.priberio.recorder.view.dialog.GIFDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter

import java.io.File

class EditorFrg : BaseFragment<EditorPresenter>(), OnActionEditor, FFMpegCallback {
    private lateinit var unbinder: Unbinder
    /**
     * Request codes tell the two picker results apart in onActivityResult: this one for GIF
     * conversion, REQUEST_CODE_CHOOSE for opening the editor.
     */
    private val REQUEST_CODE_CHOOSE_GIF = 22
    private val REQUEST_CODE_CHOOSE = 23
    /**
     * Set by showLoading just before a conversion starts and dismissed by the FFMpegCallback
     * methods, so it is null until the first GIF request.
     */
    private var dialog: MaterialDialog? = null

    @OnClick(R.id.btn_edit)
    internal fun Edit() {
        // This is the same picker setup as toGif(), but the result goes to the editor screen.
        Matisse.from(this)
                .choose(MimeType.ofVideo(), true)
                .countable(true)
                .maxSelectable(1)
                .addFilter(GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .showSingleMediaType(true)
                .imageEngine(GlideEngine())
                .showPreview(false)
                .forResult(REQUEST_CODE_CHOOSE)
    }

    @OnClick(R.id.btn_toGIF)
    internal fun toGif() {
        // maxSelectable(1) allows only one video, which is why onActivityResult reads only
        // selected[0].
        Matisse.from(this)
                .choose(MimeType.ofVideo(), true)
                .countable(true)
                .maxSelectable(1)
                .addFilter(GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .showSingleMediaType(true)
                .imageEngine(GlideEngine())
                .showPreview(false)
                .forResult(REQUEST_CODE_CHOOSE_GIF)
    }

    /**
     * The presenter gets this fragment as its OnActionEditor.
     */
    override fun initPresenter() {
        mPresenter = EditorPresenter(this)
    }

    override fun initView(v: View) {
        // Binds the click handlers; the Unbinder is kept so onDestroyView can release the binding.
        unbinder = ButterKnife.bind(this, v)
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_editor
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

    /**
     * Both branches need RESULT_OK, so a cancelled picker does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val selected = Matisse.obtainResult(data)
            val intent = Intent(activity, EditActivity::class.java)
            // The path comes from getRealPathFromURI, and the flag marks the video as coming from
            // the gallery.
            intent.putExtra("img_path", getRealPathFromURI(selected[0]))
            intent.putExtra("video_gallery", true)
            // This calls getRealPathFromURI again, which runs a second MediaStore query just for
            // the log.
            Log.v("path", getRealPathFromURI(selected[0]))

            startActivity(intent)
        }

        if (requestCode == REQUEST_CODE_CHOOSE_GIF && resultCode == Activity.RESULT_OK) {
            // The dialog must exist before conversion starts, because every callback dismisses it.
            showLoading()
            val selected = Matisse.obtainResult(data)
            activity?.let {
                // If the fragment is no longer attached, no conversion starts.
                VideoToGIF.with(it)
                        .setFile(File(getRealPathFromURI(selected[0])))
                        .setOutputPath(OptiUtils.getOutputPath() + "images")
                        .setOutputFileName("myGif_${(System.currentTimeMillis())}.gif")
                        .setDuration("5")
                        .setScale("500")
                        .setFPS("10")
                        .setCallback(this)
                        .create()
            }
        }
    }

    /**
     * Queries the DATA column for the URI and returns the value from the first row.
     * loadInBackground runs on the calling thread. The cast means the host activity must be
     * MainActivity, and getColumnIndexOrThrow throws if the column is missing.
     */
    private fun getRealPathFromURI(contentUri: Uri): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = CursorLoader(activity as MainActivity, contentUri, proj, null, null, null).loadInBackground()
        val column_index = cursor!!
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        val result = cursor.getString(column_index)
        cursor.close()
        return result
    }

    override fun onSuccess(convertedFile: File, type: String) {
        // Shows the result through the host activity's fragment manager, then closes the loading
        // dialog.
        GIFDialog.show(this.activity!!.supportFragmentManager, convertedFile)
        Log.v("tagName", "onSuccess")
        dialog!!.dismiss()
    }

    companion object {
        val TAG: String = EditorFrg::class.java.name
    }

    override fun onNotAvailable(error: Exception) {

    }

    /**
     * Closes the same dialog that onSuccess and onFailure close.
     */
    override fun onFinish() {
        dialog!!.dismiss()
    }

    override fun onFailure(error: Exception) {
        Log.v("tagName", error.message)
        dialog!!.dismiss()
    }

    /**
     * Progress is not shown because the dialog is indeterminate (progress(true, 0)).
     */
    override fun onProgress(progress: String) {

    }

    val filePath: String? = null

    /**
     * Non-cancelable, so the user waits for a callback to close it; it stays null if the fragment
     * has no activity.
     */
    private fun showLoading() {
        dialog =
            activity?.let {
                MaterialDialog.Builder(it)
                .content(R.string.gif_dialog)
                .progress(true, 0)
                .cancelable(false)
                .show()
            }

    }

}
