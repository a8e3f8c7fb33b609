/*
 * Shows a video timeline trimmer for the file path passed in the arguments and writes the trimmed
 * clip under ConstantUtils.BASE_FILE/cache/. The trimmer drives the flow through two listener
 * interfaces implemented here. onTrimStarted shows a blocking progress dialog. getResult or
 * onError closes it, and a successful result is handed to EditActivity before the activity returns
 * to the main menu. cancelAction returns to the menu without a result.
 */
package com.priberio.recorder.view.fragment

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.priberio.recorder.R
import com.priberio.recorder.utils.ConstantUtils
import com.priberio.recorder.view.activity.EditActivity
import com.video_trim.K4LVideoTrimmer
import com.video_trim.interfaces.OnK4LVideoListener
import com.video_trim.interfaces.OnTrimVideoListener

class TrimVideoFrg : Fragment(), OnTrimVideoListener, OnK4LVideoListener {

    private lateinit var mK4LVideoTrimmer: K4LVideoTrimmer
    private lateinit var mProgressView: ProgressDialog

    /**
     * Read from the TYPE_TRIM argument in initView, then parsed into the Uri given to the trimmer.
     */
    private var filepath :String? =null
    companion object {
        private const val TYPE_TRIM = "type_trim"
        /**
         * The argument is the video path; initView reads it back and parses it as a Uri.
         */
        fun newInstance(position: String): TrimVideoFrg {
            val frg = TrimVideoFrg()
            val bundle = Bundle()
            bundle.putString(TYPE_TRIM, position)
            frg.arguments = bundle
            return frg
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_trimer, container, false)
        // The trimmer is configured on the fresh view before it is returned, so listeners and the
        // source are in place before the fragment is shown.
        initView(v)


        return v
    }



    /**
     * The progress dialog is created before the trimmer listeners are registered, because
     * onTrimStarted shows it.
     */
    fun initView(v: View) {
        filepath = arguments!!.get(TYPE_TRIM)?.toString()
        mProgressView = ProgressDialog(activity)
        // Not cancelable, so the user cannot dismiss it while trimming runs; getResult or onError
        // closes it.
        mProgressView.setCancelable(false)
        mProgressView.setMessage(getString(R.string.trimming_progress))
        mK4LVideoTrimmer = v.findViewById<K4LVideoTrimmer>(R.id.timeLine)

        if (mK4LVideoTrimmer != null) {
            mK4LVideoTrimmer.setMaxDuration(1000)
            mK4LVideoTrimmer.setOnTrimVideoListener(this)
            mK4LVideoTrimmer.setOnK4LVideoListener(this)
            // The trailing slash makes the trimmer write its output inside the cache folder.
            mK4LVideoTrimmer.setDestinationPath("${ConstantUtils.BASE_FILE}/cache/")
            mK4LVideoTrimmer.setVideoURI(Uri.parse(filepath))
            mK4LVideoTrimmer.setVideoInformationVisibility(true)
        }
    }

    override fun onTrimStarted() {
        mProgressView.show()
    }

    /**
     * The toast shows the output path. EditActivity then moves to the main menu and receives that
     * path as its current video.
     */
    override fun getResult(uri: Uri?) {
        mProgressView.cancel()
        activity?.runOnUiThread{

            Toast.makeText(activity, uri!!.getPath(), Toast.LENGTH_SHORT).show()
            (activity as EditActivity).replaceToDefaultFragment(MainMenuFrg())
            if (uri != null) {
                (activity as EditActivity).updateVideo(uri.path!!)
            }
        }

    }

    /**
     * The progress dialog is closed, as in getResult, and the message is shown on the main thread.
     */
    override fun onError(message: String?) {
        mProgressView.cancel()
        activity?.runOnUiThread {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The activity goes back to the main menu, leaving its current video unchanged.
     */
    override fun cancelAction() {
        (activity as EditActivity).replaceToDefaultFragment(MainMenuFrg())
    }


    /**
     * A short toast on the UI thread marks that the trimmer's video is ready.
     */
    override fun onVideoPrepared() {
        activity?.runOnUiThread {
            Toast.makeText(activity, "onVideoPrepared", Toast.LENGTH_SHORT).show()
        }
    }

}
