/*
 * Runs screen recording and one-shot screenshots for an OnActionRecord view. prepareRecord counts
 * down on a worker thread and ends with a RECORDING message that reaches mCallBack.startRecord.
 * startScreenRecorder builds a RecordManager from the current settings and starts a timer thread;
 * isPaused, flipped by pauseRecord, holds that timer, and stopScreenRecord ends it and reports the
 * file path. Worker threads report through updateHandler, whose message codes executeHandler turns
 * into mCallBack calls. takeScreenshot points an ImageReader at a virtual display and arms a
 * timeout that callBack cancels.
 */
package com.priberio.recorder.presenter

import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.Display

import com.priberio.recorder.App
import com.priberio.recorder.event.OnActionRecord
import com.priberio.recorder.model.RecorderConfig
import com.priberio.recorder.task.RecordManager
import com.priberio.recorder.utils.ConstantUtils
import com.priberio.recorder.utils.SettingUtils
import com.priberio.recorder.view.event.ImageAvailableListener
import com.priberio.recorder.view.event.OnActionCallBack

class RecordPresenter constructor(mCallBack: OnActionRecord): BasePresenter<OnActionRecord>(mCallBack), OnActionCallBack {

    /**
     * Assigned only in initRecorder, so pauseRecord needs startScreenRecorder to have run first;
     * in stopScreenRecord an unassigned manager falls into the catch, and nothing is reported.
     */
    private lateinit var mRecordManager: RecordManager
    private var dimHandler: Handler? = null
    private var timerThread: Thread? = null

    @Volatile
    private var isPaused = false
    private var mHandlerScreenShot: Handler = Handler()
    /**
     * Reset by each startScreenRecorder; stopScreenRecord builds the reported path from whatever
     * value it holds then.
     */
    private var fileName = "RC " + System.currentTimeMillis()

    private fun initRecorder() {
        // Index 0 is the width and index 1 the height; in horizontal mode they swap, e.g. [720,
        // 1280] gives 1280 x 720.
        var width = SettingUtils.getInstance().getResolution()[0]
        var height = SettingUtils.getInstance().getResolution()[1]
        if (SettingUtils.getInstance().isHorizontal()) {
            width = SettingUtils.getInstance().getResolution()[1]
            height = SettingUtils.getInstance().getResolution()[0]
        }
        val config =
            RecorderConfig(
                width,
                height,
                SettingUtils.getInstance().getQuality(),
                SettingUtils.getInstance().getRecordSpeed(),
                SettingUtils.getInstance().isSound()
            )
        mRecordManager = RecordManager(config)
    }

    val dimRunnable = Runnable {
        mCallBack.dimBubbleRecord()
    }

    /** Reports a capture that brought no frame in time; removed once the capture reports. */
    private val shotTimeout = Runnable {
        mCallBack.onScreenShotFailed()
    }

    fun takeScreenshot(mDisplay: Display) {
        // Setup runs 200 ms after the call on the calling thread's looper, while the 3000 ms
        // timeout counts from the call itself.
        Handler().postDelayed({
            val mDensity = getDensity(mDisplay)
            val mWidth = getWidth(mDisplay)
            val mHeight = getHeight(mDisplay)
            val imageReader = ImageReader.newInstance(
                mWidth, mHeight,
                PixelFormat.RGBA_8888, 2
            )
            // Without a screenshot projection no display is created, so no image arrives and only
            // shotTimeout reports, as a failure after 3000 ms.
            if (App.storageCommon.mMediaProjectionScreenShot != null) {
                App.storageCommon.mMediaProjectionScreenShot
                    ?.createVirtualDisplay("SCREENCAP_NAME", mWidth, mHeight, mDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC or DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                        imageReader.surface,
                        null,
                        mHandlerScreenShot)
            }
            val imageAvailableListener = ImageAvailableListener(mWidth, mHeight)
            // The listener reports back through callBack on this presenter.
            imageAvailableListener.mCallback = this
            imageReader.setOnImageAvailableListener(imageAvailableListener, mHandlerScreenShot)

        }, 200)

        // Posted WAIT_TIME_TAKE_SHOT (3000 ms) after the call; callBack removes it when the
        // capture reports first.
        mHandlerScreenShot.postDelayed(shotTimeout, WAIT_TIME_TAKE_SHOT)
    }

    private fun getWidth(mDisplay: Display): Int {
        val point = Point()
        mDisplay.getSize(point)
        return point.x
    }

    private fun getHeight(mDisplay: Display): Int {
        val point = Point()
        mDisplay.getSize(point)
        return point.y
    }

    private fun getDensity(mDisplay: Display): Int {
        val metrics = DisplayMetrics()
        mDisplay.getMetrics(metrics)
        return metrics.densityDpi
    }

    override fun callBack(key: String, vararg obj: Any?) {
        if (key == ImageAvailableListener.KEY_SCREEN_SHOT) {
            // The timeout is removed first, so a capture that has already reported is never also
            // failed by shotTimeout.
            mHandlerScreenShot.removeCallbacks(shotTimeout)
            if (obj[0]==null) {
                mCallBack.onScreenShotFailed()
                return
            }
            val screenShotPath = obj[0].toString()
            mCallBack.onScreenShotSuccess(screenShotPath)
        }
    }

    /**
     * A failure while stopping (nothing recorded, or nothing to stop) reports no finished file;
     * otherwise onRecordFinished gets the path built from the current fileName.
     */
    fun stopScreenRecord() {
        // Cleared before the interrupt, because a paused timer skips Thread.sleep; once unpaused,
        // the next sleep throws on the pending interrupt and the loop ends.
        isPaused = false
        timerThread?.interrupt()
        try {
            mRecordManager.stopScreenRecord()
        } catch (e: Exception) {
            return
        }
        mCallBack.onRecordFinished(ConstantUtils.BASE_FILE + "/video/" + fileName + ".mp4")
    }

    fun startScreenRecorder(mDensity: Int) {
        initRecorder()
        fileName = "RC ${System.currentTimeMillis()}"
        mRecordManager.startScreenRecord(mDensity, fileName)
        var time = 0

        // Any earlier timer is stopped first, so only one thread posts times.
        timerThread?.interrupt()
        val thread = Thread {
            while (true) {
                // While paused, the loop spins without sleeping and time does not advance.
                if (!isPaused) {
                    // Posts the elapsed milliseconds without paused time, e.g. 5000 after five
                    // full unpaused seconds.
                    updateHandler(ConstantUtils.UPDATE_TIME_RECORD, time * 1000)
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        break
                    }
                    ++time
                }
            }
        }
        timerThread = thread
        thread.start()
    }

    fun prepareRecord() {
        isPaused = false
        Thread {
            // A value of 3 posts 3, 2, 1 one second apart, then RECORDING; a value of 0 or less
            // posts RECORDING at once.
            var count = SettingUtils.getInstance().getCountDownValue()
            while (count >= 1) {
                updateHandler(ConstantUtils.COUNT_DOWN, count)
                Thread.sleep(1000)
                count--
            }
            updateHandler(ConstantUtils.RECORDING)
        }.start()
    }

    override fun executeHandler(msg: Message) {
        // arg1 carries the countdown number or the elapsed milliseconds; any other message code is
        // ignored.
        if (msg.what == ConstantUtils.COUNT_DOWN)
            mCallBack.updateCount(msg.arg1.toString())
        else if (msg.what == ConstantUtils.RECORDING)
            mCallBack.startRecord()
        else if (msg.what == ConstantUtils.UPDATE_MENU)
            mCallBack.updateBubbleMenu()
        else if (msg.what == ConstantUtils.UPDATE_MENU_RECORDER)
            mCallBack.updateBubbleMenuRecorder()
        else if (msg.what == ConstantUtils.UPDATE_TIME_RECORD)
            mCallBack.updateTimeRecord(msg.arg1)
    }

    fun updateMenu() {
        updateHandler(ConstantUtils.UPDATE_MENU)
    }

    fun updateMenuRecord() {
        updateHandler(ConstantUtils.UPDATE_MENU_RECORDER)
    }

    fun pauseRecord() {
        if (isPaused) {
            mRecordManager.resume()
        } else {
            mRecordManager.pause()
        }
        // The view gets the state from before the toggle, e.g. false when pausing begins.
        mCallBack.updateButtonPause(isPaused)

        isPaused = !isPaused
    }

    fun getDimHandler(): Handler? {
        return dimHandler
    }

    fun setDimHandler(dimHandler: Handler?) {
        this.dimHandler = dimHandler
    }

    /**
     * Each call restarts the 3000 ms delay, and only the latest scheduled dimRunnable runs.
     */
    fun dimBubbleRecord() {
        dimHandler?.removeCallbacks(dimRunnable)
        val handler = Handler()
        dimHandler = handler
        handler.postDelayed(dimRunnable, 3000)
    }

    companion object {
        /**
         * Milliseconds before shotTimeout reports a failed screenshot.
         */
        private val WAIT_TIME_TAKE_SHOT = 3000L
    }
}
