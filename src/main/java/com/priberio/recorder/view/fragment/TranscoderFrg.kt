/*
 * Lets the user either rotate a video or change its playback speed, re-encodes it to a new MP4
 * with the Transcoder library, and hands the result back to EditActivity. newInstance stores a
 * panel type and a source path in the arguments. initView binds the views and hides the panel that
 * does not apply. The Save button shows a blocking progress dialog and starts transcode().
 * transcode() builds the output file and options and starts the work in the background. The
 * listener callbacks later close the dialog and either swap in the new video or show a toast.
 */
package com.priberio.recorder.view.fragment

import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Toast

import butterknife.Unbinder

import com.afollestad.materialdialogs.MaterialDialog
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.common.TrackStatus
import com.otaliastudios.transcoder.common.TrackType
import com.otaliastudios.transcoder.sink.DefaultDataSink
import com.otaliastudios.transcoder.source.UriDataSource
import com.otaliastudios.transcoder.strategy.TrackStrategy
import com.otaliastudios.transcoder.validator.DefaultValidator
import com.priberio.recorder.R
import com.priberio.recorder.event.OnActionTranscoder
import com.priberio.recorder.presenter.TranscoderPresenter
import com.priberio.recorder.view.activity.EditActivity
import com.priberio.recorder.view.base.BaseFragment

import java.io.File
import java.io.IOException
import java.util.concurrent.Future

/**
 * The fragment is its own TranscoderListener, so setListener(this@TranscoderFrg) in transcode
 * routes completion, cancel and failure back to the overrides below.
 */
class TranscoderFrg : BaseFragment<TranscoderPresenter>(), OnActionTranscoder, TranscoderListener {


    companion object {
        private const val TYPE = "type"
        private const val FILE_PATH = "file_path"
        /**
         * The position becomes the panel type read by checkType, and the file string becomes the
         * source path parsed into a Uri when saving.
         */
        fun newInstance(position: Int, file: String): TranscoderFrg {
            val frg = TranscoderFrg()
            val bundle = Bundle()
            bundle.putInt(TYPE, position)
            bundle.putString(FILE_PATH, file)
            frg.arguments = bundle
            return frg
        }
    }

    override fun initPresenter() {
        mPresenter = TranscoderPresenter(this)
    }

    override fun initView(v: View) {
        mVideoRotationGroup = v.findViewById(R.id.rotation)
        mSpeedGroup = v.findViewById(R.id.speed)
        LLspeed = v.findViewById(R.id.LLspeed)
        LLrotation = v.findViewById(R.id.LLrotate)

        btnSave = v.findViewById(R.id.btSave)
        // The dialog is shown before transcode runs. Whichever path ends the save must dismiss it:
        // the temp-file catch, or the transcoder callbacks.
        btnSave.setOnClickListener {
            showLoading()
            transcode()
        }
        btnCancel = v.findViewById(R.id.btCancel)
        btnCancel.setOnClickListener {
            val frg = MainMenuFrg()
            (activity as EditActivity).replaceToDefaultFragment(frg)
        }

        // This must come after the findViewById calls above, because checkType writes to the
        // lateinit panels and would throw if they were unset.
        checkType()
    }

    private lateinit var LLspeed: LinearLayout
    private lateinit var LLrotation: LinearLayout
    /**
     * A type of exactly 1 keeps the speed panel and hides rotation. Any other value, including a
     * missing argument (null), keeps rotation and hides speed.
     */
    private fun checkType() {

        val type = arguments?.get(TYPE)
        filepath = arguments!!.get(FILE_PATH)?.toString()
        if (type == 1) {
            LLrotation.visibility = View.GONE
        } else {
            LLspeed.visibility = View.GONE
        }
    }

    /**
     * Set by showLoading; it stays null if the fragment has no context when Save is pressed.
     */
    private var dialog: MaterialDialog? = null
    private var filepath: String? = null
    private fun showLoading() {
        dialog = context?.let {
            MaterialDialog.Builder(it)
                .content(R.string.msg_dialog)
                .progress(true, 0)
                .cancelable(false)
                .show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_trancoder
    }

    private var mSpeedGroup: RadioGroup? = null
    private var mVideoRotationGroup: RadioGroup? = null
    private lateinit var btnSave: Button
    private lateinit var btnCancel: Button
    /**
     * Uptime milliseconds from SystemClock, which do not advance during deep sleep.
     */
    private var mTranscodeStartTime: Long = 0
    /**
     * transcode() returns at once. The work runs asynchronously and its outcome arrives only
     * through the listener callbacks.
     */
    private var mTranscodeFuture: Future<Void>? = null
    private lateinit var mTranscodeOutputFile: File
    private lateinit var mTranscodeInputUri1: Uri
    private var mTranscodeInputUri2: Uri? = null
    private var mTranscodeInputUri3: Uri? = null
    private var mTranscodeVideoStrategy: TrackStrategy? = null
    private var mTranscodeAudioStrategy: TrackStrategy? = null
    private var mAudioReplacementUri: Uri? = null
    /**
     * rotation and speed are filled in by transcode just before the builder reads them, so the !!
     * calls there hold.
     */
    private var rotation: Int? = null
    private var speed: Float? = null

    /**
     * The order is output file, then the choices read from the radio groups, then the options
     * built and started. A failure to create the file returns early without touching the
     * transcoder.
     */
    private fun transcode() {
        try {
            // Output goes to a "cache" folder under the app's external files directory.
            // createTempFile throws IOException if the file cannot be made there, which ends the
            // save with the loading dialog closed and a toast.
            val baseDir = activity?.getExternalFilesDir(null)
            val dir = File(baseDir, "cache")
            dir.mkdir()
            mTranscodeOutputFile = File.createTempFile("transcode", ".mp4", dir)
        } catch (e: IOException) {
            dialog?.dismiss()
            Toast.makeText(activity, "Failed to create temporary file.", Toast.LENGTH_LONG).show()
            return
        }

        // Example: with rotation_180 checked the video is rotated 180 degrees. No selection (-1)
        // or a missing group (null) falls to 0, meaning no rotation.
        rotation = when (mVideoRotationGroup?.checkedRadioButtonId) {
            R.id.rotation_90 -> 90
            R.id.rotation_180 -> 180
            R.id.rotation_270 -> 270
            else -> 0
        }

        // Only the 0.5x and 2x buttons change speed. Anything else, including the hidden speed
        // panel, keeps 1.0f.
        speed = when (mSpeedGroup?.checkedRadioButtonId) {
            R.id.speed_05x -> 0.5f

            R.id.speed_2x -> 2.0f

            else -> 1.0f
        }

        mTranscodeStartTime = SystemClock.uptimeMillis()

        val outputPath = mTranscodeOutputFile.absolutePath

        // Options are built around a sink that writes to the temp file's path. The fragment's
        // saved path is parsed into the main source Uri inside this block.
        val options =
            Transcoder.into(DefaultDataSink(outputPath)).apply {

                mTranscodeInputUri1 = Uri.parse(filepath)

                if (mAudioReplacementUri == null) {
                    if (mTranscodeInputUri1 != null) {
                        addDataSource(
                            UriDataSource(
                                activity as EditActivity,
                                mTranscodeInputUri1
                            )
                        )
                    }
                } else {
                    if (mTranscodeInputUri1 != null) {
                        addDataSource(
                            UriDataSource(
                                activity as EditActivity,
                                mTranscodeInputUri1
                            )
                        )
                    }
                    // This extra source supplies only the audio track, taken from the replacement
                    // Uri, alongside the main file.
                    addDataSource(
                        TrackType.AUDIO,
                        activity as EditActivity,
                        mAudioReplacementUri!!
                    )
                }
                setListener(this@TranscoderFrg)
                setAudioTrackStrategy(mTranscodeAudioStrategy)
                setVideoTrackStrategy(mTranscodeVideoStrategy)
                setVideoRotation(rotation!!)
                setValidator(object : DefaultValidator() {
                    override fun validate(
                        videoStatus: TrackStatus,
                        audioStatus: TrackStatus
                    ): Boolean {
                        return super.validate(videoStatus, audioStatus)
                    }
                })
                setSpeed(speed!!)
            }

        // This starts the work. The dialog stays up until one of the callbacks below runs.
        mTranscodeFuture = options.transcode()
    }

    override fun onTranscodeProgress(progress: Double) {

    }

    /**
     * The dialog closes first. Then, on the UI thread, the activity receives the new file's path
     * and is returned to the main menu.
     */
    override fun onTranscodeCompleted(successCode: Int) {
        dialog!!.dismiss()
        activity?.runOnUiThread {
            (activity as EditActivity).updateVideo(mTranscodeOutputFile.absolutePath)
            (activity as EditActivity).replaceToDefaultFragment(MainMenuFrg())
        }
    }

    override fun onTranscodeCanceled() {
        dialog!!.dismiss()
        onTranscodeFinished(false, "Transcoder canceled.")
    }

    /**
     * The exception message is appended to a fixed prefix. A null message appends the text "null".
     */
    override fun onTranscodeFailed(exception: Throwable) {
        dialog!!.dismiss()
        onTranscodeFinished(false, "Transcoder error occurred. " + exception.message)
    }

    /**
     * The dialog and toast are shared by the cancel and failure paths.
     */
    private fun onTranscodeFinished(isSuccess: Boolean, toastMessage: String) {
        dialog!!.dismiss()
        Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show()

    }

    private lateinit var unbinder: Unbinder
}
