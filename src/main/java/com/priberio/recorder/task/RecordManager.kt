/*
 * Records microphone audio to a .3gp file or the screen to an .mp4 file in a video folder under
 * ConstantUtils.BASE_FILE, using one MediaRecorder held in mMediaRecorder. Each start method
 * builds and prepares a fresh recorder, then starts it. If setup fails, the recorder is released,
 * the field is cleared and the exception is rethrown. Screen recording mirrors a media projection
 * into the recorder's input surface, so initScreenRecorder must run before createVirtualDisplay
 * reads mMediaRecorder.surface. stopScreenRecord releases the display before stopping the
 * recorder.
 */
package com.priberio.recorder.task

import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.os.Build
import android.view.Surface
import com.priberio.recorder.App
import com.priberio.recorder.model.RecorderConfig
import com.priberio.recorder.utils.ConstantUtils
import com.priberio.recorder.utils.SettingUtils
import java.io.File
import java.io.IOException

class RecordManager(config: RecorderConfig?) {
    private var mMediaRecorder: MediaRecorder? = null
    private var virtualDisplay: VirtualDisplay? = null
    val BASE_FILE = ConstantUtils.BASE_FILE + "/video"
    val EXTENSION = ".3gp"
    val EXTENSION_VIDEO = ".mp4"
    /**
     * A null config throws NullPointerException when the manager is constructed.
     */
    private var config: RecorderConfig = config!!

    init {
        val videoDir = File(BASE_FILE)
        // mkdir creates only the last folder, and its result is not checked, so BASE_FILE itself
        // must already exist.
        if (!videoDir.exists()) {
            videoDir.mkdir()
        }
    }

    private fun initAudioRecorder(fileName: String) {
        val strPath = BASE_FILE + "/" + fileName + EXTENSION
        mMediaRecorder = MediaRecorder()
        mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mMediaRecorder!!.setOutputFile(strPath)
        try {
            mMediaRecorder!!.prepare()
        } catch (e: IOException) {
            mMediaRecorder!!.release()
            mMediaRecorder = null
            throw e
        }
    }

    fun startAudioRecord(fileName: String) {
        initAudioRecorder(fileName)
        try {
            mMediaRecorder!!.start()
        } catch (e: Exception) {
            mMediaRecorder!!.release()
            mMediaRecorder = null
            throw e
        }
    }

    /**
     * With no active recorder, the !! throws NullPointerException; the finally block still clears
     * the field whether stop succeeds or throws.
     */
    fun stopRecording() {
        try {
            mMediaRecorder!!.stop()
        } finally {
            mMediaRecorder?.release()
            mMediaRecorder = null
        }
    }

    fun startScreenRecord(mScreenDensity: Int, fileName: String) {
        initScreenRecorder(fileName)
        virtualDisplay = createVirtualDisplay(App.storageCommon.mMediaProjectionRecorder, mScreenDensity)
        // With no media projection, no virtual display is created; stopScreenRecord still stops
        // this recorder.
        mMediaRecorder!!.start()
    }

    fun createVirtualDisplay(mMediaProjection: MediaProjection?, mScreenDensity: Int): VirtualDisplay? {
        return if (mMediaProjection != null) {
            // Width and height are passed as config.height then config.width, the same order
            // setVideoSize uses in initScreenRecorder, so the mirrored display matches the encoded
            // frame; change both together.
            mMediaProjection.createVirtualDisplay("MainActivity", config.height,
                    config.width, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mMediaRecorder!!.surface, null, null)
        } else null
    }

    /**
     * Mirrors into a caller-supplied surface instead of the recorder's surface, so it does not
     * need or touch mMediaRecorder.
     */
    fun createVirtualDisplay(mMediaProjection: MediaProjection?, mScreenDensity: Int, surface: Surface): VirtualDisplay? {
        return if (mMediaProjection != null) {
            mMediaProjection.createVirtualDisplay("MainActivity", config.height,
                    config.width, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface, null, null)
        } else null
    }

    fun stopScreenRecord() {
        virtualDisplay?.release()
        stopRecording()
    }

    private fun initScreenRecorder(fileName: String) {
        val strPath = BASE_FILE + "/" + fileName + EXTENSION_VIDEO
        val file = File(strPath)
        // The empty file created here is deleted again if recorder setup fails.
        if (!file.exists()) {
            file.createNewFile()
        }
        try {
            mMediaRecorder = MediaRecorder()
            mMediaRecorder!!.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            // The sound check appears twice because MediaRecorder needs audio sources set before
            // setOutputFormat and audio encoders set after it.
            if (SettingUtils.getInstance().isSound()) {
                mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            }
            mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mMediaRecorder!!.setOutputFile(strPath)
            mMediaRecorder!!.setVideoSize(config.height, config.width)
            mMediaRecorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            if (SettingUtils.getInstance().isSound()) {
                mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            }
            mMediaRecorder!!.setVideoEncodingBitRate(config.bitRate)
            mMediaRecorder!!.setVideoFrameRate(config.frameRate)
            mMediaRecorder!!.setOrientationHint(0)
            mMediaRecorder!!.prepare()
        } catch (e: Exception) {
            mMediaRecorder?.release()
            mMediaRecorder = null
            file.delete()
            throw e
        }

    }

    fun pause() {
        // MediaRecorder pause and resume exist only from API 24 (N); on older devices, or with no
        // recorder, these calls do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMediaRecorder?.pause()
        }
    }

    fun resume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMediaRecorder?.resume()
        }
    }
}
