/*
 * Hosts a video editing screen that plays the current file through an ExoPlayer shown in a
 * filter-capable GL view, and swaps tool fragments into a single container. The path in filepath
 * is the state everything shares: the menu tools, the filter preview, the audio-replacement
 * transcode and the final save all read it. updateVideo(String) moves filepath to each tool's
 * result and rebuilds playback. Playback is built in onResume and released in onPause, so a
 * working player exists only while the screen is resumed. Long jobs open a progress dialog through
 * showLoading, and their completion callbacks dismiss it; saving writes the filtered file to
 * fileOutput and closes the screen.
 */
package com.priberio.recorder.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.afollestad.materialdialogs.MaterialDialog
import com.daasuu.epf.EPlayerView
import com.daasuu.mp4compose.FillMode
import com.daasuu.mp4compose.composer.Mp4Composer
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.TranscoderOptions
import com.otaliastudios.transcoder.common.TrackStatus
import com.otaliastudios.transcoder.common.TrackType
import com.otaliastudios.transcoder.sink.DefaultDataSink
import com.otaliastudios.transcoder.source.TrimDataSource
import com.otaliastudios.transcoder.source.UriDataSource
import com.otaliastudios.transcoder.strategy.TrackStrategy
import com.otaliastudios.transcoder.validator.DefaultValidator
import com.priberio.recorder.R
import com.priberio.recorder.event.OnActionEditor
import com.priberio.recorder.interfaces.FFMpegCallback
import com.priberio.recorder.presenter.EditorPresenter
import com.priberio.recorder.utils.CommonUtils
import com.priberio.recorder.utils.ConstantUtils
import com.priberio.recorder.utils.FilterSave
import com.priberio.recorder.utils.FilterType
import com.priberio.recorder.view.base.BaseActivity
import com.priberio.recorder.view.dialog.GIFDialog
import com.priberio.recorder.view.fragment.FilterFragment
import com.priberio.recorder.view.fragment.MainMenuFrg
import com.priberio.recorder.view.fragment.OptiBaseCreatorDialogFragment
import com.priberio.recorder.view.fragment.TranscoderFrg
import com.priberio.recorder.view.fragment.TrimVideoFrg

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Future

/**
 * The activity is its own TranscoderListener for the audio-replacement job and its own
 * FFMpegCallback for results from tool fragments.
 */
class EditActivity : BaseActivity<EditorPresenter>(), OnActionEditor, TranscoderListener, OptiBaseCreatorDialogFragment.CallBacks,FFMpegCallback {

    /**
     * Holds the tool fragment most recently placed in layout_container; it is reassigned before
     * each replace.
     */
    var fragment: Fragment? = null
    lateinit var ePlayerView: EPlayerView
    lateinit var player: SimpleExoPlayer
    /**
     * Target of saveVideo. For gallery input it is a new timestamped file; otherwise it equals the
     * input path, so saving overwrites the source.
     */
    private lateinit var fileOutput:String
    private lateinit var filepath: String
    private lateinit var mAppName: String
    private var dialog: MaterialDialog? = null
    private lateinit var btnBack: ImageView
    private lateinit var btnDone: ImageView
    /**
     * The same index picks the filter in FilterType's preview list and in FilterSave's save list.
     * It goes back to 0 whenever a new file loads.
     */
    private var mPosition = 0
    private var isCrop = false
    private var filterFilepath :String? = null
    /**
     * Read from the intent with false as the default; it decides whether saving creates a new file
     * or replaces the input.
     */
    private var video_gallery = false

    override fun getLayoutId(): Int {
        return R.layout.activity_edit
    }

    override fun showLoading(isShow: Boolean) {

    }

    override fun initPresenter() {
        mPresenter = EditorPresenter(this)
    }

    override fun initView() {
        btnBack = findViewById(R.id.btnBack)
        btnBack.setOnClickListener {
            finish()
        }
        btnDone = findViewById(R.id.btnDone)

        btnDone.setOnClickListener {
            saveVideo()
        }
        try {
            // The FFmpeg binary is loaded once on open. All four handlers are empty and both
            // catches only print the stack trace, so the screen opens whether or not loading
            // works.
            FFmpeg.getInstance(this).loadBinary(object : FFmpegLoadBinaryResponseHandler {
                override fun onFailure() {
                }

                override fun onSuccess() {
                }

                override fun onStart() {
                }

                override fun onFinish() {
                }
            })
        } catch (e: FFmpegNotSupportedException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
    }
        mAppName = getString(R.string.app_name)
        video_gallery = intent.getBooleanExtra("video_gallery",false)

        if(video_gallery){
            filepath = intent.getStringExtra("img_path")
        // The name is year and month, an underscore, the day, a dash and then hours, minutes and
        // seconds, with videoEditor.mp4 appended directly after the seconds.
        fileOutput = ConstantUtils.BASE_FILE + "/video/" +
                SimpleDateFormat("yyyyMM_dd-HHmmss").format(Date()) + "videoEditor.mp4"
        }
        else{
            filepath = intent.getStringExtra("img_path")

            fileOutput = intent.getStringExtra("img_path")
        }
        Log.v("hehe",filepath)

        // The screen always opens on the main menu; tools replace it later.
        fragment = MainMenuFrg()
        replaceFragment(fragment!!)
    }
    private fun saveVideo() {
        showLoading()
        Log.d("filepath",filepath)
        Log.d("fileOutput",fileOutput)
        // Re-encodes filepath with the chosen filter into a file beside fileOutput, which then takes
        // fileOutput's place (fileOutput may be filepath itself), fitting the frame with its aspect
        // ratio kept.
        val output = File("$fileOutput.part")
        Mp4Composer(filepath, output.path)
            .fillMode(FillMode.PRESERVE_ASPECT_FIT)
            .filter(FilterSave.createGlFilter(FilterSave.createFilterList()[mPosition], this))
            .listener(object : Mp4Composer.Listener {
                override fun onProgress(progress: Double) {
                    // Progress arrives as a fraction, so 0.25 is logged as 25.0.
                    Log.d(mAppName, "onProgress Filter = " + progress  * 100)
                }

                override fun onCompleted() {
                    Log.e("haha", "onCompleted")
                    // The finished part file is moved into place only once encoding completes.
                    // Because of this, fileOutput, which may be the very file being read, is never
                    // written during the encode.
                    output.renameTo(File(fileOutput))

                    dialog?.dismiss()
                   finish()

                    // Announces the saved clip with the platform's new-video broadcast action.
                    sendBroadcast( Intent("android.hardware.action.NEW_VIDEO"))
                }

                override fun onCanceled() {
                    dialog?.dismiss()

                    Log.e("haha", "onCanceled")
                }

                override fun onFailed(exception: Exception) {
                    dialog?.dismiss()

                    Log.e("haha", "onFailed() Filter", exception)
                }
            }).start()
    }



    /**
     * Plain commit is used here, so this is for calls made while the activity is active.
     */
    private fun replaceFragment(frg: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_container, frg)
        transaction.commit()
    }

    /**
     * Tools call this when their file is done, which may be after the screen has stopped.
     */
    fun replaceToDefaultFragment(frg: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_container, frg)
        transaction.commitAllowingStateLoss()
    }

    override fun getFile(): File {
       TODO("not implemented")
    }


    /**
     * Menu codes: 0 opens trimming, 1 the filters, 2 opens the transcoder in mode 1, 3 picks an audio
     * file, and 4 or 5 link out. Any other value does nothing.
     */
    fun getMenuFragment(type: Int) {
        when (type) {
            0 -> {
                fragment = TrimVideoFrg.newInstance(filepath)
                replaceFragment(fragment!!)
            }
            1 -> {
                fragment = FilterFragment.newInstance(filepath)
                replaceFragment(fragment!!)
            }
            2 -> {
                fragment = TranscoderFrg.newInstance(1, filepath)
                replaceFragment(fragment!!)
            }

            // The chosen audio comes back in onActivityResult under REQUEST_CODE_PICK_AUDIO, and
            // that handler starts transcode.
            3 -> {
                startActivityForResult(
                    Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"),REQUEST_CODE_PICK_AUDIO)
            }
            4,5 -> CommonUtils.getInstance().linkApp(this)
        }
    }

   override fun onAudioFileProcessed(convertedAudioFile: File) {
       TODO("not implemented")
    }


    val outputPath: String = "/storage/emulated/0/YDXJ08599.mp4"
    /**
     * Request code that onActivityResult matches to set isCrop.
     */
    val CROP_REQUEST = 200
    private lateinit var mTranscodeInputUri1: Uri
    private lateinit var mAudioReplacementUri: Uri
    private var mTranscodeInputUri2: Uri? = null
    private var mTranscodeInputUri3: Uri? = null
    /**
     * Keeps the future returned by the transcoder's transcode call.
     */
    private var mTranscodeFuture: Future<Void>? = null
    private lateinit var mTranscodeOutputFile: File
    /**
     * Set to uptime in milliseconds just before each transcode is built.
     */
    private var mTranscodeStartTime: Long = 0
    private var mTranscodeVideoStrategy: TrackStrategy? = null
    private var mTranscodeAudioStrategy: TrackStrategy? = null
    private var mIsAudioOnly = false
    private var mAppPath: File? = null

    /**
     * Any arguments set before this call are replaced by an empty Bundle. The fragment's own tag
     * is used for the transaction.
     */
    private fun showBottomSheetDialogFragment(bottomSheetDialogFragment: BottomSheetDialogFragment) {
        bottomSheetDialogFragment.arguments = Bundle()
        val transaction = supportFragmentManager.beginTransaction()

        bottomSheetDialogFragment.show(transaction, bottomSheetDialogFragment.tag)
    }
    /**
     * Its value of 1 differs from CROP_REQUEST's 200, so onActivityResult can tell the two results
     * apart.
     */
    val REQUEST_CODE_PICK_AUDIO = 1
    /**
     * Cancelled or empty picks are ignored. A valid pick opens the loading dialog first, so the
     * transcode callbacks, or the failure path for creating the output file, have a dialog to
     * dismiss.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CROP_REQUEST && resultCode == RESULT_OK) {
            isCrop = true
        }


        if (requestCode == REQUEST_CODE_PICK_AUDIO && resultCode == RESULT_OK && data != null && data.data != null) {
            showLoading()
            mAudioReplacementUri = data.data!!
           transcode()
        }

    }

    // Combines the current video track with the picked audio track into a new file
    private fun transcode() {
        // Output file
        try {
            // Output goes to an app-specific outputs folder. mkdir is harmless when the folder
            // already exists, and createTempFile adds a unique middle part, so repeated runs never
            // collide.
            val root = getExternalFilesDir(null)
            val outputs = File(root, "outputs")
            outputs.mkdir()
            mTranscodeOutputFile = File.createTempFile("transcode_test", ".mp4", outputs)
            Log.v("link",mTranscodeOutputFile.absolutePath)
        } catch (e: IOException) {
            dialog?.dismiss()
            return
        }
        mTranscodeStartTime = SystemClock.uptimeMillis()

        // Transcode
        val outputPath = mTranscodeOutputFile.absolutePath
        val builder: TranscoderOptions.Builder = Transcoder.into(DefaultDataSink(outputPath))


        mTranscodeInputUri1 = Uri.parse(filepath)
        // A trim of zero at both the start and the end keeps the whole video track of the current
        // file.
        mTranscodeInputUri1?.let { builder.addDataSource(TrackType.VIDEO, TrimDataSource(UriDataSource(this, mTranscodeInputUri1!!), 0, 0)) }

        // The audio comes only from the picked file, so the result has the original picture with
        // the new sound.
        builder.addDataSource(TrackType.AUDIO, this, mAudioReplacementUri)
        // Setting the listener to this sends the outcome to the onTranscode methods. Rotation 0
        // and speed 1 keep the picture and timing as they are.
        mTranscodeFuture = builder.setListener(this)
            .setAudioTrackStrategy(mTranscodeAudioStrategy)
            .setVideoTrackStrategy(mTranscodeVideoStrategy)
            .setVideoRotation(0)
            .setValidator(object : DefaultValidator() {
                // Defers to the default rules for deciding whether the track statuses allow
                // output.
                override fun validate(videoStatus: TrackStatus, audioStatus: TrackStatus): Boolean {
                    return super.validate(videoStatus, audioStatus)
                }
            })
            .setSpeed(1f)
            .transcode()
    }

    override fun onTranscodeProgress(progress: Double) {

    }

    /**
     * The output becomes the current file, so later tools and the save work on the version with
     * the new audio.
     */
    override fun onTranscodeCompleted(successCode: Int) {
        dialog!!.dismiss()
       updateVideo(mTranscodeOutputFile.absolutePath)
    }

    override fun onTranscodeCanceled() {
        dialog!!.dismiss()
    }

    override fun onTranscodeFailed(exception: Throwable) {
        dialog!!.dismiss()
    }

    /**
     * The player has to be built before the GL view, because setUpGlPlayerView binds the view to
     * it.
     */
    override fun onResume() {
        super.onResume()
        Log.v("resume","resume")
        setUpSimpleExoPlayer()
        setUpGlPlayerView()
    }

    override fun onPause() {
        super.onPause()
        Log.v("pause","pause")
        // Pairs with onResume so that each resume builds a new player and each pause releases it.
        releasePlayer()
    }

    private fun releasePlayer() {
        // The view is detached and paused before the player is stopped and released, so it stops
        // drawing from a player that is about to go away.
        findViewById<FrameLayout>(R.id.filterView).removeAllViews()
        ePlayerView.onPause()
        player.stop()
        player.release()
    }

    private fun setUpSimpleExoPlayer() {


        val userAgent = Util.getUserAgent(this, mAppName)

        val mediaDataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, userAgent)
            val mediaSource: MediaSource = ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(Uri.parse(filepath))

        player = SimpleExoPlayer.Builder(this).build()
        player.prepare(mediaSource)
        player.playWhenReady = true
        // Loops the current file for as long as the screen shows it.
        player.repeatMode = Player.REPEAT_MODE_ONE

    }

    /**
     * Releases the current player before building a new one for the new file, then attaches a
     * fresh EPlayerView with no filter. The view must be created after the player because it binds
     * to it. While the screen is paused, onResume builds them instead.
     */
    fun updateVideo(file: String) {
        findViewById<FrameLayout>(R.id.filterView).removeAllViews()
        filepath = file
        mPosition = 0
        // While the screen is not resumed, only filepath and mPosition change. onResume then
        // rebuilds playback from the new path.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        releasePlayer()

        val userAgent = Util.getUserAgent(this, mAppName)

        val mediaDataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, userAgent)

        val mediaSource: MediaSource =
            ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(filepath))

        player = SimpleExoPlayer.Builder(this).build()
        player.prepare(mediaSource)
        player.playWhenReady = true
        player.repeatMode = Player.REPEAT_MODE_ONE

        ePlayerView = EPlayerView(this)
        ePlayerView.setSimpleExoPlayer(player)
        findViewById<FrameLayout>(R.id.filterView).addView(ePlayerView)
        ePlayerView.onResume()
    }

    private fun setUpGlPlayerView() {
        ePlayerView = EPlayerView(this)
        ePlayerView.setSimpleExoPlayer(player)
        findViewById<FrameLayout>(R.id.filterView).addView(ePlayerView)
        ePlayerView.onResume()
    }

    /**
     * Changes only the preview. The position must be a valid index into FilterType's list, or the
     * lookup throws; saveVideo later reapplies the same index.
     */
    fun updateVideo(position: Int) {
        mPosition = position
        ePlayerView.setGlFilter(FilterType.createGlFilter(FilterType.createFilterList()[mPosition], this))
    }


    /**
     * Shows an indeterminate progress dialog that the user cannot cancel. Each call replaces the
     * dialog reference, so callbacks dismiss only the latest one.
     */
    private fun showLoading() {

            dialog = MaterialDialog.Builder(this)
                .content(R.string.msg_dialog)
                .progress(true, 0)
                .cancelable(false)
        .show()

    }

    override fun onProgress(progress: String) {
        Log.v("tagName","onProgress")
    }

    /**
     * The conversion result is shown in GIFDialog before the loading dialog closes; the type
     * argument is not used.
     */
    override fun onSuccess(convertedFile: File, type: String) {
        Log.v("tagName",convertedFile.absolutePath)
        GIFDialog.show(supportFragmentManager,convertedFile)
        dialog!!.dismiss()


    }

    override fun onFailure(error: Exception) {

        Log.v("tagName","onFailure")

    }

    override fun onNotAvailable(error: Exception) {
        Log.v("tagName","onNotAvailable")

    }

    override fun onFinish() {
        Log.v("tagName","onFinish")

    }

    /**
     * Tool fragments hand their finished file here, and it becomes the file that is played and
     * edited.
     */
    override fun onFileProcessed(file: File) {
        updateVideo(file.absolutePath)
    }

    override fun reInitPlayer() {
        TODO("not implemented")
    }

    override fun openGallery() {
        TODO("not implemented")
    }

    override fun openCamera() {
        TODO("not implemented")
    }

    override fun onDidNothing() {
        TODO("not implemented")
    }
}
