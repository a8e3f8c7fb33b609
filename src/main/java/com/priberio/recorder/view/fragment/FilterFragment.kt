/*
 * Shows a horizontal list of filters for a video and saves the video with the chosen one. initView
 * reads the source path from the arguments set by newInstance. It fixes the output path to a file
 * under the app's external cache folder and fills the list with AddFilterAdapter. A tap comes back
 * through onClick, which previews that filter through EditActivity and records its position.
 * Saving encodes with Mp4Composer into a .part file, renames it onto the output path, and hands
 * that path to EditActivity before going back to MainMenuFrg. Position 0 skips encoding.
 */
package com.priberio.recorder.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.afollestad.materialdialogs.MaterialDialog
import com.daasuu.mp4compose.FillMode
import com.daasuu.mp4compose.Rotation
import com.daasuu.mp4compose.composer.Mp4Composer
import com.priberio.recorder.R
import com.priberio.recorder.event.OnActionEditor
import com.priberio.recorder.interfaces.AddFilterListener
import com.priberio.recorder.presenter.EditorPresenter
import com.priberio.recorder.utils.FilterSave
import com.priberio.recorder.view.activity.EditActivity
import com.priberio.recorder.view.adapter.AddFilterAdapter
import com.priberio.recorder.view.base.BaseFragment

import java.io.File

class FilterFragment : BaseFragment<EditorPresenter>() , OnActionEditor, AddFilterListener {
    /**
     * An index into FilterSave.createFilterList(); 0 means no filter, and then saving does not
     * encode.
     */
    private var mPosition: Int = 0
    private  var  filepath: String ?= null
    private var filename : String ?= null
    private lateinit var mAppName: String
    private lateinit var mAppPath: File
    private lateinit var unbinder: Unbinder
    /**
     * The same path is used on every save, so each save replaces the previous output.
     */
    private lateinit var filterFilepath: String

    @OnClick(R.id.btCancel)
    internal fun cancel() {
        // Returns to a fresh menu and sets the preview back to filter 0; the host must be
        // EditActivity or the casts throw.
        val frg = MainMenuFrg()
        (activity as EditActivity).replaceToDefaultFragment(frg)
        (activity as EditActivity).updateVideo(0)
    }

    @OnClick(R.id.btSave)
    internal fun save() {
        saveVideoWithFilter()
    }

    override fun initPresenter() {
        mPresenter = EditorPresenter(this)
    }

    override fun initView(v: View) {
        // The fragment must be created with newInstance, because arguments!! throws when no bundle
        // is set.
        filepath = arguments!![TYPE_FILTER]?.toString()
        unbinder = ButterKnife.bind(this, v)
        mAppName = getString(R.string.app_name)
        Log.e("con cac", File(activity?.getExternalFilesDir(null), "cache").absolutePath)
        // An app-specific external folder; it is created only when saving, in saveVideoWithFilter.
        mAppPath = File(activity?.getExternalFilesDir(null), "cache")
        Log.e("mAppPath", "" + mAppPath.absolutePath)
        Log.e("path", filepath)
        filename = "video_luuditmemay"
        // For example, a folder .../files/cache gives .../files/cache/video_luuditmemay.
        filterFilepath = "$mAppPath/$filename"
        Log.e("filterFilepath", filterFilepath)
        // The adapter reports taps back to onClick through this listener.
        val adapter = AddFilterAdapter(this, "filepath")
        val mRecyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView.setNestedScrollingEnabled(false)
        // One row that scrolls sideways.
        val layoutManager = GridLayoutManager(mRecyclerView.context,1,
                GridLayoutManager.HORIZONTAL, false)
        mRecyclerView.setLayoutManager(layoutManager)
        mRecyclerView.setAdapter(adapter)
        mRecyclerView.setOnFlingListener(null)

    }

    override fun getLayoutId(): Int {
        return R.layout.frg_filters
    }

    /**
     * The same position drives both the live preview and the filter used later by
     * saveVideoWithFilter.
     */
    override fun onClick(v: View, position: Int) {
        (activity as EditActivity).updateVideo(position)
        mPosition = position

    }

    companion object {
        private const val TYPE_FILTER = "type_filter"
        /**
         * The string is stored under TYPE_FILTER, and initView reads it back as the source file
         * path.
         */
        fun newInstance(position: String): FilterFragment {
            val fragment = FilterFragment()
            val bundle = Bundle()
            bundle.putString(TYPE_FILTER,position)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun saveVideoWithFilter() {

        if (!mAppPath.exists()) {
            // The composer's output folder must exist before it writes the .part file.
            mAppPath.mkdirs()
        }

        // The dialog is null when there is no context, so every dismiss below uses ?.
        val dialog = context?.let {
            MaterialDialog.Builder(it)
                .content(R.string.msg_dialog)
                .progress(true,0)
                .cancelable(false)
                .show()
        }

        if (mPosition != 0) {
            // The source may be filterFilepath itself, so the composer writes a file beside it, which
            // then takes its place.
            val output = File("$filterFilepath.part")
            // Encodes the source with no rotation, fitting the frame while keeping its aspect
            // ratio, and applies the GL filter built from list entry mPosition.
            Mp4Composer(filepath.toString(), output.path)
                .rotation(Rotation.NORMAL)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .filter(FilterSave.createGlFilter(FilterSave.createFilterList()[mPosition], context))
                .listener(object : com.daasuu.mp4compose.composer.Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // Progress is multiplied by 100 for the log, so 0.42 logs as 42.0.
                        Log.d("hehe", "onProgress Filter = " + progress * 100)
                    }

                    override fun onCompleted() {
                        Log.d("hehe", "onProgress onCompleted = ")
                        // The finished .part file is moved onto filterFilepath before the activity
                        // is told to load that path.
                        output.renameTo(File(filterFilepath))
                        // Fragment and activity updates are posted to the main thread, whichever
                        // thread the composer calls from.
                        activity?.runOnUiThread {
                            (activity as EditActivity).updateVideo(filterFilepath)
                            (activity as EditActivity).replaceToDefaultFragment(MainMenuFrg())
                        }
                        dialog?.dismiss()
                    }

                    // Unlike onCompleted, this leaves the filter screen open.
                    override fun onCanceled() {
                        dialog?.dismiss()
                        Log.d("hehe", "onCanceled")
                    }

                    // Only the dialog is closed and the error logged; the screen stays as it is.
                    override fun onFailed(exception: Exception) {
                        dialog?.dismiss()
                        Log.e("hehe", "onFailed() Filter" + exception.message)
                    }
                })
                .start()
        } else {
            // Position 0 is the unfiltered entry, so the dialog is closed at once and nothing is
            // written.
            dialog?.dismiss()
            Toast.makeText(context, "Not use filter", Toast.LENGTH_SHORT).show()
        }
    }

}
