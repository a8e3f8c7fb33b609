/*
 * Covers the screen recorder end to end. It follows the permission and consent path from
 * MainActivity, then ExcuteRecordActivity's floating bubbles in the window manager. It exercises
 * countdown, recording, pause, stop, screenshot, quick settings and the trash drop. Tests act
 * through the bubbles and the recorder's notification, and read private state such as the
 * presenter's MediaRecorder by reflection. Three shadow classes replace platform pieces: Screen
 * keeps the virtual display's surface, Frame fills captured images with white, and Refusing makes
 * one MediaRecorder step throw.
 */
package com.priberio.recorder

import android.app.Activity
import android.app.NotificationManager
import android.compat.Compatibility
import android.content.Intent
import android.hardware.display.DisplayManagerGlobal
import android.hardware.display.IVirtualDisplayCallback
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.MediaRecorder
import android.media.projection.IMediaProjection
import android.os.*
import android.provider.Settings
import android.view.*
import android.widget.*
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.google.android.cameraview.CameraView
import com.google.common.util.concurrent.MoreExecutors
import com.priberio.bubble_drag.widget.BubbleLayout
import com.priberio.recorder.model.RecorderConfig
import com.priberio.recorder.task.RecordManager
import com.priberio.recorder.utils.ConstantUtils
import com.priberio.recorder.utils.SettingUtils
import com.priberio.recorder.view.activity.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers.getField
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.ExecutorService
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class RecordTest : AppTest() {
    /**
     * SettingUtils.instance is shared by the app, so the values a test stores are the ones the
     * recorder reads when it starts.
     */
    private val settings = SettingUtils.instance
    /**
     * A getter, so each read goes to the current App's NotificationManager. size() counts the
     * notifications posted.
     */
    private val nm get() = shadowOf(App.instance.getSystemService(NotificationManager::class.java))
    /**
     * Set by startRecorder. A test that destroys the recorder itself sets this back to null, so
     * tearDown does not destroy it twice.
     */
    private var recorder: ActivityController<ExcuteRecordActivity>? = null
    /**
     * Throws if no recorder has been started yet.
     */
    private val rec get() = recorder!!.get()

    // A device keeps MediaProjection's callback requirement (change 269849258) off for apps that
    // target 29, as this one does; Robolectric turns on every change it does not know.
    @Before fun setUp() {
        // The first set is the changes forced on and is empty; only that one change is forced off.
        Compatibility.setOverrides(Compatibility.ChangeConfig(emptySet(), setOf(269849258L)))
        // Recordings are written under BASE_FILE/video, so that folder exists before any test
        // starts one.
        File(ConstantUtils.BASE_FILE, "video").mkdirs()
        // Countdown 0 by default lets record() reach 00:00 without waiting. Tests that want a
        // countdown set their own value.
        settings.setCountDownValue(0)
    }

    @After fun tearDown() {
        // Null when the test has already destroyed the recorder itself.
        recorder?.destroy()
        Compatibility.clearOverrides()
    }

    /**
     * Moves the main looper's clock forward by ms and runs the delayed messages that fall due.
     * idle only runs what is due now.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The consent screen's answer: an intent holding the projection token the system gives. */
    private fun consent(): Intent {
        // The Binder is the token. attachInterface makes queryLocalInterface return the proxy, so
        // projection code talking to IMediaProjection gets answers without a system service.
        val token = Binder()
        val impl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, _ ->
            when (m.returnType) { IBinder::class.java -> token; java.lang.Boolean.TYPE -> true; Integer.TYPE -> 0; else -> null }
        }
        token.attachInterface(impl as IMediaProjection, IMediaProjection::class.java.name)
        // The token travels in the result intent under this extra, which is where the projection
        // manager reads it from.
        return Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token) })
    }

    /**
     * Idling lets the click's work run before the test looks for the activity it started.
     */
    private fun tapRecord(main: MainActivity) { main.findViewById<View>(R.id.fab_record_screen).performClick(); idle() }

    private fun startRecorder(intent: Intent) {
        recorder = Robolectric.buildActivity(ExcuteRecordActivity::class.java, intent).setup()
        // Waits up to 6 s for six BubbleLayout windows and for the home bubble's inner icon to
        // turn INVISIBLE. That pair of conditions is taken as the recorder being ready.
        until(6000) { views().count { it is BubbleLayout } == 6 && bubble(R.id.iv_recorder).findViewById<View>(R.id.iv_recorder).visibility == View.INVISIBLE }
    }

    /** Record button, overlay allowed and capture consented: the bubbles are up. */
    private fun openRecorder() {
        // With the overlay permission granted, the record button goes straight to the consent
        // request.
        ShadowSettings.setCanDrawOverlays(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapRecord(main)
        // Answers the consent request with RESULT_OK and the fake token. MainActivity then starts
        // the recorder, and that intent is what startRecorder opens.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, consent())
        startRecorder(shadowOf(main).nextStartedActivity)
    }

    /**
     * The bubbles are windows rather than part of the activity's layout. Robolectric's window
     * manager keeps every view added to it, so they are found there.
     */
    private fun views() = Shadow.extract<ShadowWindowManagerImpl>(rec.getSystemService(WindowManager::class.java)).views
    /**
     * A bubble is told apart by a child id it contains. first throws if no bubble has it.
     */
    private fun bubble(id: Int) = views().filterIsInstance<BubbleLayout>().first { it.findViewById<View>(id) != null }
    /**
     * of picks the bubble and id the view inside it. They differ for buttons grouped in another
     * bubble, e.g. iv_share inside the bubble holding iv_media.
     */
    private fun <T : View> v(id: Int, of: Int = id): T = bubble(of).findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * It idles before the click too, so pending visibility and layout changes apply first.
     */
    private fun tap(id: Int, of: Int = id) = v<View>(id, of).let { idle(); it.performClick(); idle() }
    private fun openMenu() { bubble(R.id.iv_recorder).performClick(); idle() }
    /**
     * Waits until the one notification is up and the time reads 00:00. This only works with the
     * countdown off, as setUp leaves it.
     */
    private fun record() { openMenu(); tap(R.id.iv_recorder); until(6000) { nm.size() == 1 && text(R.id.tv_time) == "00:00" } }
    private fun mediaRecorder(): ShadowMediaRecorder =
        shadowOf(getField<MediaRecorder>(getField<Any>(getField<Any>(rec, "mPresenter"), "mRecordManager"), "mMediaRecorder"))

    /** The recording's time neither runs nor blinks any more, and its timer has ended. */
    private fun assertTimeStopped() {
        val time = text(R.id.tv_time)
        // Samples the text 30 times over about 1.5 s, longer than one tick of the time and than
        // one blink while paused, so a running or blinking time would change it.
        repeat(30) { Thread.sleep(50); idle(); assertEquals(time, text(R.id.tv_time)) }
        // The presenter's timerThread must have ended, not merely stopped writing the text.
        assertFalse(getField<Thread>(getField<Any>(rec, "mPresenter"), "timerThread").isAlive)
    }

    /** Taps a button of the recorder's notification. */
    private fun notification(id: Int) {
        // Inflates the notification's RemoteViews into a throwaway FrameLayout so its buttons can
        // be clicked. Id 1 is the notification the recorder posts.
        nm.getNotification(1).contentView.apply(rec, FrameLayout(rec)).findViewById<View>(id).performClick(); idle()
    }

    @Test
    fun recordButtonAsksOverlayThenConsentAndAStoredProjectionSkipsIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        // With the overlay denied, the button must first send the user to the overlay setting for
        // this package.
        ShadowSettings.setCanDrawOverlays(false)
        tapRecord(main)
        val overlay = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:com.priberio.recorder", overlay.dataString)

        ShadowSettings.setCanDrawOverlays(true)
        tapRecord(main)
        // With the overlay granted, the next tap opens the system's capture consent screen.
        val ask = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("com.android.systemui/.mediaprojection.permission.MediaProjectionPermissionActivity", ask.component!!.flattenToShortString())
        // A refused consent stores no projection and leaves main open.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null)
        assertNull(App.storageCommon.mMediaProjectionRecorder)
        assertFalse(main.isFinishing)

        tapRecord(main)
        // The consent screen outlives a rotation: the recreated activity takes its answer.
        val code = shadowOf(main).nextStartedActivityForResult.requestCode
        // recreate rebuilds the activity as a rotation would, and the answer reaches the new
        // instance through the same request code.
        main = controller.recreate().get()
        shadowOf(main).callOnActivityResult(code, Activity.RESULT_OK, consent())
        assertNotNull(App.storageCommon.mMediaProjectionRecorder)
        // One projection serves both recording and screenshots.
        assertEquals(App.storageCommon.mMediaProjectionRecorder, App.storageCommon.mMediaProjectionScreenShot)
        // On consent, main finishes and the recorder opens in its place.
        assertTrue(main.isFinishing)
        val open = shadowOf(main).nextStartedActivity
        assertEquals(ExcuteRecordActivity::class.java.name, open.component!!.className)
        startRecorder(open)
        // Every bubble is added as an application overlay, the window type for drawing over other
        // apps.
        assertTrue(views().filterIsInstance<BubbleLayout>().all { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY })

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clears the intents started so far, so the checks below see only what this tap starts.
        shadowOf(again).clearNextStartedActivities()
        tapRecord(again)
        // With a projection already stored, the tap opens the recorder directly, and the null
        // check below proves it starts nothing else.
        assertEquals(ExcuteRecordActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun recordsWithStoredSettingsPausesResumesStopsAndThePanelActsOnTheFile() {
        // Stored values the recorder must pick up: a one-second countdown shown before the start,
        // sound on, 854 by 480, a 4000000 bit rate and 60 fps.
        settings.setCountDownValue(1); settings.setCountDownBeforeStart(true); settings.setSounds(true)
        settings.setResolution(intArrayOf(854, 480)); settings.setQuality(4000000); settings.setRecordSpeed(60)
        openRecorder()
        openMenu()
        tap(R.id.iv_recorder)
        // While the countdown runs, the home bubble is GONE and the count bubble is shown.
        assertEquals(View.GONE, bubble(R.id.iv_recorder).visibility)
        assertEquals(View.VISIBLE, bubble(R.id.tv_count).visibility)
        until(6000) { text(R.id.tv_count) == "1" }
        until(6000) { nm.size() == 1 }
        assertEquals(View.GONE, bubble(R.id.tv_count).visibility)
        val mr = mediaRecorder()
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mr.state)
        // The stored 854 by 480 comes out as 480 wide and 854 high. The bit rate and frame rate
        // pass through unchanged, and sound on selects the microphone.
        assertEquals(listOf(480, 854, 4000000, 60, MediaRecorder.AudioSource.MIC),
            listOf(mr.videoWidth, mr.videoHeight, mr.videoEncodingBitRate, mr.videoFrameRate, mr.audioSource))
        val video = File(mr.outputPath)
        assertEquals(File(ConstantUtils.BASE_FILE, "video"), video.parentFile)
        // The output file exists as soon as recording starts.
        assertTrue(video.exists())
        until(6000) { text(R.id.tv_time) == "00:01" }

        // Pausing from the notification removes the notification, shows the stop bubble and turns
        // the pause icon into resume.
        notification(R.id.iv_pause)
        assertEquals(0, nm.size())
        assertEquals(View.VISIBLE, bubble(R.id.iv_stop_record).visibility)
        assertEquals(R.drawable.ic_resume_recorder, shadowOf(v<ImageView>(R.id.iv_pause).drawable).createdFromResId)
        // While paused, the time blinks between empty and 00:01 without advancing. Three full
        // blinks are waited for.
        repeat(3) { until(6000) { text(R.id.tv_time) == "" }; until(6000) { text(R.id.tv_time) == "00:01" } }
        // Resuming from the bubble hides the stop bubble, and the time runs on to 00:02.
        tap(R.id.iv_pause)
        assertEquals(View.GONE, bubble(R.id.iv_stop_record).visibility)
        until(6000) { text(R.id.tv_time) == "00:02" }
        // A second instance started while the bubbles are up builds none, hears no notification
        // button and, destroyed, leaves the running recording and the shared flag alone.
        val second = Robolectric.buildActivity(ExcuteRecordActivity::class.java).setup()
        notification(R.id.iv_setting)
        assertEquals(View.VISIBLE, bubble(R.id.sw_orientation).visibility)
        second.destroy()
        assertTrue(App.storageCommon.isInitedRecorder)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mr.state)
        // Stop releases the MediaRecorder rather than only stopping it.
        notification(R.id.iv_stop)
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mr.state)
        assertTimeStopped()
        assertEquals(0, nm.size())
        assertEquals(View.VISIBLE, bubble(R.id.iv_media).visibility)
        assertEquals(View.VISIBLE, bubble(R.id.iv_recorder).visibility)
        // The NEW_VIDEO broadcast is the one the photo and video lists reload on.
        assertTrue(shadowOf(App.instance).broadcastIntents.any { it.action == "android.hardware.action.NEW_VIDEO" })

        // The media bubble acts on the last recording: view, share, edit and delete all use the
        // same file.
        tap(R.id.iv_media)
        val view = shadowOf(rec).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("video/*", view.type)
        assertHandsOn(video, view)
        tap(R.id.iv_share, R.id.iv_media)
        val share = shadowOf(rec).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertHandsOn(video, share, share.getParcelableExtra(Intent.EXTRA_STREAM))
        tap(R.id.iv_editor, R.id.iv_media)
        val edit = shadowOf(rec).nextStartedActivity
        assertEquals(EditActivity::class.java.name, edit.component!!.className)
        // The editor is given the plain file path under img_path, not a content URI.
        assertEquals(video.path, edit.getStringExtra("img_path"))
        tap(R.id.iv_delete, R.id.iv_media)
        assertFalse(video.exists())
        // Delete removes both the file and the media bubble.
        assertEquals(View.GONE, bubble(R.id.iv_media).visibility)

        openMenu()
        tap(R.id.iv_home)
        assertEquals(MainActivity::class.java.name, shadowOf(rec).nextStartedActivity.component!!.className)
        // Home opens MainActivity and finishes the recorder.
        assertTrue(rec.isFinishing)
    }

    @Test
    @Config(shadows = [Screen::class, Frame::class])
    fun screenshotSavesAJpegOfTheFrameAndShowsIt() {
        // Glide loads the preview on the test's thread instead of its worker threads, so the
        // check below does not wait on their timing.
        val direct = GlideExecutor::class.java.getDeclaredConstructor(ExecutorService::class.java)
            .apply { isAccessible = true }.newInstance(MoreExecutors.newDirectExecutorService())
        Glide.init(App.instance, GlideBuilder().setSourceExecutor(direct).setDiskCacheExecutor(direct))
        openRecorder()
        // Emptied so that the single file found below is this screenshot.
        val images = File(ConstantUtils.BASE_FILE, "image").apply { deleteRecursively() }
        openMenu()
        tap(R.id.iv_screen_shot, R.id.iv_recorder)
        // The home bubble goes INVISIBLE for the duration of the capture.
        assertEquals(View.INVISIBLE, bubble(R.id.iv_recorder).visibility)
        // Gives the capture time to create its virtual display, whose surface Screen keeps.
        later(200)
        // Posting an untouched canvas on that surface delivers a frame to the reader. Frame
        // supplies its pixels.
        Screen.frame!!.run { unlockCanvasAndPost(lockCanvas(null)) }
        idle()
        val jpeg = ImageIO.read(images.listFiles()!!.single())
        // The JPEG has the display's full pixel size.
        assertEquals(listOf(rec.resources.displayMetrics.widthPixels, rec.resources.displayMetrics.heightPixels), listOf(jpeg.width, jpeg.height))
        // The mask tolerates JPEG rounding: every channel of a pixel near the corner must keep its
        // top four bits set, as white does.
        assertTrue(jpeg.getRGB(5, 5) and 0xf0f0f0 == 0xf0f0f0)
        assertEquals(View.VISIBLE, bubble(R.id.iv_recorder).visibility)
        assertEquals(View.VISIBLE, bubble(R.id.iv_media).visibility)
        // Glide runs on the direct executor, so this wait ends once the preview's drawable is set
        // on the main looper.
        until(6000) { v<ImageView>(R.id.iv_media).drawable != null }

        // The capture's 3 s timeout ends with its success: a countdown started meanwhile keeps
        // the menu hidden.
        settings.setCountDownValue(2)
        openMenu()
        tap(R.id.iv_recorder)
        // Moves past the capture's 3 s timeout while the 2 s countdown is still running.
        later(3000)
        assertEquals(View.GONE, bubble(R.id.iv_recorder).visibility)
        until(6000) { nm.size() == 1 }
    }

    @Test
    @Config(shadows = [Refusing::class])
    fun aRecorderThatFailsToPrepareStartOrStopIsReleased() {
        openRecorder()
        // Emptied after the recorder opens, so any file found later comes from the failed prepare.
        val video = folder("video")
        // No microphone: nothing records, no empty file stays and the menu comes back.
        Refusing.step = "prepare"
        openMenu()
        tap(R.id.iv_recorder)
        // The home bubble coming back shows that the failed prepare has been handled.
        until(6000) { bubble(R.id.iv_recorder).visibility == View.VISIBLE }
        assertEquals(0, nm.size())
        assertEquals(listOf<String>(), video.list()!!.toList())

        // Stopped too soon, and an audio recorder that will not start: both are released.
        Refusing.step = "stop"
        // With stop set, prepare and start succeed, so the recording runs until stopped.
        record()
        val mr = mediaRecorder()
        notification(R.id.iv_stop)
        // A stop that throws still leaves the MediaRecorder released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mr.state)

        Refusing.step = "start"
        // Built directly with its own config, outside the recorder screen, to reach the audio path
        // alone.
        val audio = RecordManager(RecorderConfig(720, 1280, 4000000, 30, true))
        assertThrows(IllegalStateException::class.java) { audio.startAudioRecord("voice") }
        // After a start that throws, mMediaRecorder is null, so no released recorder is kept.
        assertNull(getField<MediaRecorder>(audio, "mMediaRecorder"))
    }

    @Test
    fun quickSettingsStoreCameraAndOrientationAndSwitchTheCamera() {
        // Camera and horizontal start off, so each row below toggles from a known value.
        settings.setCamera(false); settings.setHorizontal(false)
        openRecorder()
        assertEquals(View.GONE, bubble(R.id.camera).visibility)
        // Each row paired with the value it must store. The switch and its row toggle the same
        // setting, so the values alternate on and off.
        val cases = listOf(R.id.sw_camera to true, R.id.ln_camera to false, R.id.sw_orientation to true, R.id.ln_orientation to false)
        for ((row, on) in cases) {
            openMenu()
            // The quick settings panel opens from the menu bubble, and any row tap closes it.
            tap(R.id.iv_fast_setting, R.id.iv_recorder)
            assertEquals(View.VISIBLE, bubble(R.id.sw_camera).visibility)
            tap(row, R.id.sw_camera)
            assertEquals(View.GONE, bubble(R.id.sw_camera).visibility)
            if (row == R.id.sw_camera || row == R.id.ln_camera) {
                assertEquals(on, settings.isCamera())
                assertEquals(if (on) View.VISIBLE else View.GONE, bubble(R.id.camera).visibility)
            } else assertEquals(on, settings.isHorizontal())
        }
        val camera = v<CameraView>(R.id.camera)
        // The camera starts facing front, and each tap on the switch button flips it.
        assertEquals(CameraView.FACING_FRONT, camera.facing)
        tap(R.id.iv_switch_camera)
        assertEquals(CameraView.FACING_BACK, camera.facing)
        tap(R.id.iv_switch_camera)
        assertEquals(CameraView.FACING_FRONT, camera.facing)
    }

    @Test
    fun countdownOffOrZeroAndHorizontalSwapWidthAndHeight() {
        settings.setHorizontal(true); settings.setSounds(false)
        openRecorder()
        record()
        // Horizontal on gives 1280 wide and 720 high, the wider side first.
        assertEquals(listOf(1280, 720), listOf(mediaRecorder().videoWidth, mediaRecorder().videoHeight))
        // Sound off: the audio source is not the microphone.
        assertTrue(mediaRecorder().audioSource != MediaRecorder.AudioSource.MIC)
        // A zero countdown never writes a number into the count bubble.
        assertEquals("", text(R.id.tv_count))
        notification(R.id.iv_stop)

        // A countdown value of 1 with the countdown switched off: the count bubble appears, no
        // number is written, and recording still starts.
        settings.setCountDownBeforeStart(false); settings.setCountDownValue(1)
        openMenu()
        tap(R.id.iv_recorder)
        assertEquals(View.VISIBLE, bubble(R.id.tv_count).visibility)
        until(6000) { nm.size() == 1 }
        assertEquals("", text(R.id.tv_count))
        assertEquals(View.GONE, bubble(R.id.tv_count).visibility)
    }

    @Test
    fun stoppingAPausedRecordingStopsItsTimeAndAScreenshotWithNoFrameBringsTheMenuBack() {
        File(ConstantUtils.BASE_FILE, "image").deleteRecursively()
        openRecorder()
        record()
        notification(R.id.iv_pause)
        // Paused at 00:00, the time blinks between empty and 00:00.
        repeat(2) { until(6000) { text(R.id.tv_time) == "" }; until(6000) { text(R.id.tv_time) == "00:00" } }
        // Stopped from the bubble while paused.
        tap(R.id.iv_stop_record)
        assertEquals(View.VISIBLE, bubble(R.id.iv_media).visibility)
        assertTimeStopped()

        openMenu()
        tap(R.id.iv_screen_shot, R.id.iv_recorder)
        // With no frame ever posted, the screenshot is still pending at 2.9 s and the home bubble
        // stays hidden.
        later(2900)
        assertEquals(View.INVISIBLE, bubble(R.id.iv_recorder).visibility)
        // Once 3 s has passed, the timeout brings the home bubble back and no image is saved.
        later(200)
        assertEquals(View.VISIBLE, bubble(R.id.iv_recorder).visibility)
        assertEquals(listOf<File>(), File(ConstantUtils.BASE_FILE, "image").listFiles().orEmpty().toList())
    }

    @Test
    fun droppingTheHomeBubbleOnTheTrashClosesTheRecorder() {
        openRecorder()
        val home = bubble(R.id.iv_recorder)
        val at = home.layoutParams as WindowManager.LayoutParams
        val screen = rec.resources.displayMetrics
        // The trash is the only window that is a plain FrameLayout.
        val trash = views().single { it.javaClass == FrameLayout::class.java }
        fun touch(action: Int, x: Float, y: Float) = home.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        // Moving 60 px down starts a drag, which shows the trash.
        touch(MotionEvent.ACTION_MOVE, 0f, 60f)
        assertEquals(View.VISIBLE, trash.visibility)
        // Touch points are relative to the bubble's window origin at.x, at.y. Subtracting them
        // aims the drop at the middle of the screen's bottom row.
        touch(MotionEvent.ACTION_MOVE, screen.widthPixels / 2f - at.x, screen.heightPixels - 1f - at.y)
        touch(MotionEvent.ACTION_UP, screen.widthPixels / 2f - at.x, screen.heightPixels - 1f - at.y)
        // The drop removes the home bubble window and hides the trash.
        assertFalse(views().contains(home))
        assertEquals(View.GONE, trash.visibility)
        assertTrue(rec.isFinishing)
        // Destroying the finishing recorder removes every bubble and the trash, and clears
        // isInitedRecorder.
        recorder!!.destroy()
        assertTrue(views().none { it is BubbleLayout || it === trash })
        assertFalse(App.storageCommon.isInitedRecorder)
        // Set to null so tearDown does not destroy the recorder again.
        recorder = null
    }
}

/** The screen: keeps the surface a virtual display mirrors into, for the test to post a frame on. */
@Implements(VirtualDisplay::class, isInAndroidSdk = false)
class Screen {
    /**
     * Robolectric runs this in place of VirtualDisplay's constructor, so the display's surface is
     * kept for the test.
     */
    @Implementation
    fun __constructor__(g: DisplayManagerGlobal, d: Display, t: IVirtualDisplayCallback?, surface: Surface?) { frame = surface }
    /**
     * Static, so the surface passed to the display is still available when the test locks and
     * posts on it. A later display overwrites it.
     */
    companion object { var frame: Surface? = null }
}

/** The frame's pixels: one plane of white RGBA pixels the size of the reader. */
@Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
class Frame : ShadowImageReader.ShadowSurfaceImage() {
    /**
     * Replaces the image's planes with a single plane.
     */
    @Implementation
    fun getPlanes(): Array<Image.Plane> = arrayOf(object : Image.Plane() {
        // Four bytes per pixel with no padding, so a row is width × 4 bytes.
        override fun getRowStride() = width * 4
        override fun getPixelStride() = 4
        // Every byte is -1, that is 0xFF, so each pixel is opaque white.
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(ByteArray(width * height * 4) { -1 })
    })
}

/** A device's recorder refusing one step: prepare with no microphone, start, or stop too soon. */
@Implements(MediaRecorder::class)
class Refusing : ShadowMediaRecorder() {
    /**
     * Only the step named in step throws. Every other call goes to the normal shadow.
     */
    @Implementation override fun prepare() = if (step == "prepare") throw IOException(step) else super.prepare()
    @Implementation override fun start() = if (step == "start") throw IllegalStateException(step) else super.start()
    @Implementation override fun stop() = if (step == "stop") throw IllegalStateException(step) else super.stop()
    /**
     * Empty makes no step throw.
     */
    companion object { var step = "" }
}
