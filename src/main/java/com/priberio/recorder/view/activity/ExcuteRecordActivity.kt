/*
 * Runs a floating-bubble screen recorder from an activity that shows no layout of its own.
 * initView builds one set of overlay bubbles through BubblesManager: home menu, recording menu,
 * camera preview, countdown, media preview and settings. It also registers a receiver for
 * notification buttons, and this happens only while the shared App.storageCommon flag is clear.
 * Bubble clicks and notification buttons call RecordPresenter, which answers through the
 * OnActionRecord callbacks below to swap bubble visibility. Those callbacks share mPath, isRecord,
 * isPaused and the two menu toggle flags, and onDestroy stops the recorders and clears the flag so
 * the next launch builds a fresh set.
 */
package com.priberio.recorder.view.activity

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.ThumbnailUtils
import android.os.Build
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.google.android.cameraview.CameraView
import com.priberio.bubble_drag.widget.BubbleLayout
import com.priberio.bubble_drag.widget.BubblesManager
import com.priberio.bubble_drag.widget.OnInitializedCallback
import com.priberio.recorder.App
import com.priberio.recorder.Notification
import com.priberio.recorder.R
import com.priberio.recorder.event.OnActionRecord
import com.priberio.recorder.presenter.RecordPresenter
import com.priberio.recorder.utils.CommonUtils
import com.priberio.recorder.utils.ConstantUtils
import com.priberio.recorder.utils.SettingUtils
import com.priberio.recorder.view.base.BaseActivity
import java.io.File

class ExcuteRecordActivity : BaseActivity<RecordPresenter>(),
    View.OnClickListener, OnActionRecord {
    /**
     * Registered on App.instance rather than on this activity, so only onDestroy of the instance
     * that built the bubbles unregisters it.
     */
    private lateinit var mReceiver: BroadcastReceiver
    private lateinit var bubbleMenuRecord: BubbleLayout
    private lateinit var bubbleMenu: BubbleLayout
    private lateinit var bubbleCount: BubbleLayout
    private lateinit var bubbleCamera: BubbleLayout
    private lateinit var bubbleContentMedia: BubbleLayout
    private lateinit var bubbleSetting: BubbleLayout
    /**
     * Stays null in an instance that found the shared flag already set; onDestroy uses that null
     * to skip all teardown.
     */
    private var bubbleManager: BubblesManager? = null
    private var notificationLayout: RemoteViews? = null
    /**
     * When true, the next updateMenu hides the home menu's buttons; each call flips the flag, so
     * alternate calls hide and show.
     */
    private var isClickMenu = true
    /**
     * Same toggle as isClickMenu, read and flipped by updateMenuRecord for the recording menu's
     * buttons.
     */
    private var isClickMenuRecord = true
    private var isPaused = false
    /**
     * Generation counter for the blink threads started in updateButtonPause; volatile because
     * those background loops read it.
     */
    @Volatile private var blinks = 0
    private var isRecord = false
    /**
     * Path of the latest finished video or screenshot; the media bubble's view, share, delete and
     * edit actions all act on it.
     */
    private var mPath = ""
    /**
     * Last formatted elapsed time, restored on the odd ticks of the pause blink.
     */
    private var currentTimeRecord = ""

    /**
     * If the shared flag shows that a bubble set exists, MainActivity is opened and this task is
     * moved behind others, leaving the bubbles on screen.
     */
    override fun onStart() {
        super.onStart()
        if (App.storageCommon.isInitedRecorder) {
            startActivity(Intent(this, MainActivity::class.java))
            moveTaskToBack(true)
        }
    }

    override fun initPresenter() {
        mPresenter = RecordPresenter(this)
    }

    override fun initView() {
        fullScreencall()
        // The shared flag limits bubble creation to one set until onDestroy clears it. Every
        // lateinit bubble is assigned only inside initBubble(), so the click handler and the
        // receiver require initBubble() to have run in this instance; the receiver is registered
        // only with the bubbles.
        if (!App.storageCommon.isInitedRecorder) {
            App.storageCommon.isInitedRecorder = true
            initBubble()
            initReceiver()
        }
    }

    /**
     * Supplies no layout id; every visible control comes from the bubbles added through
     * bubbleManager.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    /**
     * The manager is built and initialized before any bubble is added. Camera, count, media and
     * setting bubbles are added at once, while the two menus are added one second later from
     * background threads.
     */
    private fun initBubble() {
        bubbleManager = BubblesManager.Builder(this)
            .setTrashLayout(R.layout.item_bubble_remove)
            .setInitializationCallback(object : OnInitializedCallback {
                override fun onInitialized() {
                }
            })
            .build()
        bubbleManager?.initialize()

        addMenuView()
        addMenuRecord()
        addCameraView()
        addCountView()
        addContentMediaView()
        addSettingView()
    }

    /**
     * Switches start from the stored SettingUtils values, and the bubble stays hidden until
     * fast-setting or the notification's setting button shows it.
     */
    private fun addSettingView() {
        bubbleSetting = createBubble(R.layout.item_setting_record, false, null, null)
        bubbleSetting.findViewById<Switch>(R.id.sw_camera).isChecked =
            SettingUtils.instance.isCamera()
        bubbleSetting.findViewById<Switch>(R.id.sw_camera).setOnClickListener(this)
        bubbleSetting.findViewById<LinearLayout>(R.id.ln_camera).setOnClickListener(this)
        bubbleSetting.findViewById<Switch>(R.id.sw_orientation).setOnClickListener(this)
        bubbleSetting.findViewById<LinearLayout>(R.id.ln_orientation).setOnClickListener(this)
        bubbleSetting.findViewById<ImageView>(R.id.iv_close_setting).setOnClickListener(this)

        bubbleSetting.findViewById<Switch>(R.id.sw_orientation).isChecked =
            SettingUtils.instance.isHorizontal()
        bubbleSetting.setMoved(true)
        // Half the screen size is passed as coordinates, for example 540, 960 on a 1080×1920
        // screen.
        addView(bubbleManager!!, bubbleSetting, mWidthScreen / 2, mHeightScreen / 2)
        bubbleSetting.visibility = View.GONE
    }

    private fun addContentMediaView() {
        bubbleContentMedia = createBubble(R.layout.item_content_media, false, null, null)
        bubbleContentMedia.setMoved(false)
        bubbleContentMedia.findViewById<ImageView>(R.id.iv_media).setOnClickListener(this)
        bubbleContentMedia.findViewById<ImageView>(R.id.iv_delete).setOnClickListener(this)
        bubbleContentMedia.findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        bubbleContentMedia.findViewById<ImageView>(R.id.iv_editor).setOnClickListener(this)
        bubbleContentMedia.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        addView(bubbleManager!!, bubbleContentMedia, 0, 0)
        bubbleContentMedia.visibility = View.GONE
    }

    private fun addMenuView() {
        // The first lambda dims the menu and toggles its buttons. The second hides the media
        // bubble and finishes the activity.
        bubbleMenu = createBubble(R.layout.item_menu_home, true, {
            bubbleManager?.dimMenu(bubbleMenu, 1f)
            updateMenu()
        }, {
            bubbleContentMedia.visibility = View.GONE
            finish()
        })
        bubbleMenu.findViewById<ImageView>(R.id.iv_recorder).setOnClickListener(this)
        bubbleMenu.findViewById<ImageView>(R.id.iv_screen_shot).setOnClickListener(this)
        bubbleMenu.findViewById<ImageView>(R.id.iv_fast_setting).setOnClickListener(this)
        bubbleMenu.findViewById<ImageView>(R.id.iv_home).setOnClickListener(this)

        // After a 1 s delay this thread adds the menu at x = width − 20 and y = height − height /
        // 2, so 1060, 960 on a 1080×1920 screen. It then asks the presenter for a menu update.
        Thread {
            Thread.sleep(1000)
            addView(bubbleManager!!, bubbleMenu, mWidthScreen - 20, mHeightScreen - mHeightScreen / 2)
            mPresenter?.updateMenu()
        }.start()
    }

    private fun addMenuRecord() {
        // Receives only a click lambda, which dims the menu, toggles its buttons and has the
        // presenter move both menus to the screen edge.
        bubbleMenuRecord = createBubble(
            R.layout.item_menu_recorder,
            false,
            {
                bubbleManager?.dimMenu(bubbleMenuRecord, 1f)
                updateMenuRecord()
                mPresenter?.dimBubbleRecord()
            })
        bubbleMenuRecord.findViewById<ImageView>(R.id.iv_pause).setOnClickListener(this)
        bubbleMenuRecord.findViewById<ImageView>(R.id.iv_stop_record).setOnClickListener(this)
        bubbleMenuRecord.findViewById<ImageView>(R.id.iv_screen_shot).setOnClickListener(this)
        bubbleMenuRecord.findViewById<ImageView>(R.id.iv_fast_setting).setOnClickListener(this)

        // Added at x = full screen width, 1 s after creation and off the main thread, like the
        // home menu.
        Thread {
            Thread.sleep(1000)
            addView(bubbleManager!!, bubbleMenuRecord, mWidthScreen, mHeightScreen - mHeightScreen / 2)
            mPresenter?.updateMenuRecord()
        }.start()
    }

    private fun updateMenuRecord() {
        if (isClickMenuRecord) {
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_pause).visibility = View.INVISIBLE
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_stop_record).visibility = View.INVISIBLE
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_screen_shot).visibility = View.INVISIBLE
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_fast_setting).visibility = View.INVISIBLE
        } else {
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_pause).visibility = View.VISIBLE
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_screen_shot).visibility = View.VISIBLE
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_stop_record).visibility = View.VISIBLE
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_fast_setting).visibility = View.VISIBLE
        }
        isClickMenuRecord = !isClickMenuRecord
    }

    private fun addCameraView() {
        bubbleCamera = createBubble(R.layout.item_camera, false, null, null)

        // A camera that fails to start is ignored, so the bubble is still added and switch-camera
        // still works on it.
        try {
            bubbleCamera.findViewById<CameraView>(R.id.camera).start()
        } catch (e: Exception) {
        }
        bubbleCamera.findViewById<ImageView>(R.id.iv_switch_camera).setOnClickListener(this)
        bubbleCamera.findViewById<CameraView>(R.id.camera).facing = CameraView.FACING_FRONT
        addView(bubbleManager!!, bubbleCamera, 50, 50)

        // Created and added even when the camera setting is off, so the settings switch can later
        // just toggle its visibility.
        if (!SettingUtils.instance.isCamera()) {
            bubbleCamera.visibility = View.GONE
        }
    }

    private fun addCountView() {
        bubbleCount = createBubble(R.layout.item_count, false, null, null)
        bubbleCount.setMoved(false)
        // The countdown is centred from tv_count's declared layout size. A 200 px wide text on a
        // 1080 px screen gives x = 540 − 100 = 440.
        val width = bubbleCount
            .findViewById<TextView>(R.id.tv_count).layoutParams?.width
        val height = bubbleCount
            .findViewById<TextView>(R.id.tv_count).layoutParams?.height
        addView(
            bubbleManager!!,
            bubbleCount,
            mWidthScreen / 2 - width!! / 2,
            mHeightScreen / 2 - height!! / 2
        )
        bubbleCount.visibility = View.GONE
    }

    private fun updateMenu() {
        if (isClickMenu) {
            bubbleMenu.findViewById<ImageView>(R.id.iv_recorder).visibility = View.INVISIBLE
            bubbleMenu.findViewById<ImageView>(R.id.iv_screen_shot).visibility = View.INVISIBLE
            bubbleMenu.findViewById<ImageView>(R.id.iv_fast_setting).visibility = View.INVISIBLE
            bubbleMenu.findViewById<ImageView>(R.id.iv_home).visibility = View.INVISIBLE
        } else {
            bubbleMenu.findViewById<ImageView>(R.id.iv_recorder).visibility = View.VISIBLE
            bubbleMenu.findViewById<ImageView>(R.id.iv_screen_shot).visibility = View.VISIBLE
            bubbleMenu.findViewById<ImageView>(R.id.iv_fast_setting).visibility = View.VISIBLE
            bubbleMenu.findViewById<ImageView>(R.id.iv_home).visibility = View.VISIBLE
        }
        isClickMenu = !isClickMenu
    }

    /**
     * Any facing other than front switches to front, so repeated calls alternate between front and
     * back.
     */
    private fun switchCamera() {
        if (bubbleCamera.findViewById<CameraView>(R.id.camera).facing == CameraView.FACING_FRONT) {
            bubbleCamera.findViewById<CameraView>(R.id.camera).facing = CameraView.FACING_BACK
        } else {
            bubbleCamera.findViewById<CameraView>(R.id.camera).facing = CameraView.FACING_FRONT
        }
    }

    /**
     * Bubbles and projections are stopped before the flag is cleared, so the next launch builds a
     * fresh set. The catch also covers a receiver that was never registered or already removed.
     * An instance that built no bubbles owns none of this shared state and leaves it alone.
     */
    override fun onDestroy() {
        if (bubbleManager == null) return super.onDestroy()
        bubbleManager?.removeAllBubble()
        // The camera is stopped before the shared projections so the preview bubble releases its
        // camera first.
        bubbleCamera.findViewById<CameraView>(R.id.camera).stop()
        isPaused = false
        App.storageCommon.mMediaProjectionRecorder?.stop()
        App.storageCommon.mMediaProjectionScreenShot?.stop()
        mPresenter?.stopScreenRecord()
        App.storageCommon.isInitedRecorder = false

        try {
            App.instance.unregisterReceiver(mReceiver)
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    /**
     * One handler serves every bubble view, and iv_screen_shot and iv_fast_setting exist in both
     * menus, so either copy does the same thing. After any click both flags are set true and both
     * updates run, which hides the buttons of both menus and leaves the flags false. The next
     * menu-bubble click then shows them again.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_recorder -> prepareRecord()
            R.id.iv_screen_shot -> takeScreenshot()
            R.id.iv_stop_record -> stopRecord()
            R.id.iv_switch_camera -> switchCamera()
            R.id.iv_home -> backHome()
            R.id.iv_pause -> mPresenter?.pauseRecord()
            // Both the media and the setting bubble are hidden before the viewer opens for mPath.
            R.id.iv_media -> {
                closeContentMedia()
                showMedia(mPath)
            }
            R.id.iv_close, R.id.iv_close_setting -> closeContentMedia()
            R.id.iv_delete -> deleteMedia()
            R.id.iv_share -> shareMedia()
            R.id.iv_editor -> editMedia()
            // Shows the settings bubble; the shared reset below then collapses both menus behind
            // it.
            R.id.iv_fast_setting -> bubbleSetting.visibility = View.VISIBLE
            R.id.sw_camera -> {
                // A Switch toggles its own checked state before the click listener runs, so this
                // reads the new value.
                if (bubbleSetting.findViewById<Switch>(R.id.sw_camera).isChecked)
                    bubbleCamera.visibility = View.VISIBLE
                else bubbleCamera.visibility = View.GONE

                SettingUtils.instance.setCamera(bubbleSetting.findViewById<Switch>(R.id.sw_camera).isChecked)
                closeContentMedia()
            }
            R.id.ln_camera -> {
                // Tapping the row flips the switch by hand, then stores the result exactly like
                // the switch branch does.
                if (bubbleSetting.findViewById<Switch>(R.id.sw_camera).isChecked) {
                    bubbleSetting.findViewById<Switch>(R.id.sw_camera).isChecked = false
                    bubbleCamera.visibility = View.GONE
                } else {
                    bubbleSetting.findViewById<Switch>(R.id.sw_camera).isChecked = true
                    bubbleCamera.visibility = View.VISIBLE
                }
                SettingUtils.instance.setCamera(bubbleSetting.findViewById<Switch>(R.id.sw_camera).isChecked)
                closeContentMedia()
            }
            R.id.sw_orientation -> {
                bubbleSetting.findViewById<Switch>(R.id.sw_orientation).isChecked =
                    bubbleSetting.findViewById<Switch>(R.id.sw_orientation).isChecked
                SettingUtils.instance.setHorizontal(bubbleSetting.findViewById<Switch>(R.id.sw_orientation).isChecked)
                closeContentMedia()
            }
            R.id.ln_orientation -> {
                // The row flips the orientation switch and saves the new value through
                // setHorizontal.
                bubbleSetting.findViewById<Switch>(R.id.sw_orientation).isChecked =
                    !bubbleSetting.findViewById<Switch>(R.id.sw_orientation).isChecked
                SettingUtils.instance.setHorizontal(bubbleSetting.findViewById<Switch>(R.id.sw_orientation).isChecked)
                closeContentMedia()
            }
        }

        isClickMenu = true
        isClickMenuRecord = true
        updateMenu()
        updateMenuRecord()
    }

    /**
     * Also reached from the notification's stop button. The recording menu is hidden, the home
     * menu returns, and both state flags are cleared.
     */
    private fun stopRecord() {
        mPresenter?.stopScreenRecord()
        bubbleMenuRecord.visibility = View.GONE
        bubbleMenu.visibility = View.VISIBLE
        isRecord = false
        isPaused = false
    }

    private fun takeScreenshot() {
        // INVISIBLE keeps the menu's layout slot while it stays out of the capture.
        // onScreenShotSuccess or onScreenShotFailed shows it again when no recording is running.
        bubbleMenu.visibility = View.INVISIBLE
        mPresenter?.takeScreenshot(mDisplay!!)
    }

    /**
     * The countdown bubble is shown here; the presenter then drives updateCount ticks and finally
     * startRecord.
     */
    private fun prepareRecord() {
        bubbleMenu.visibility = View.GONE
        bubbleCount.visibility = View.VISIBLE
        mPresenter?.prepareRecord()
    }

    private fun closeContentMedia() {
        bubbleContentMedia.visibility = View.GONE
        bubbleSetting.visibility = View.GONE
    }

    private fun editMedia() {
        // Only .mp4 paths open the editor; for screenshots this just closes the bubbles.
        if (mPath.endsWith(".mp4")) {
            val intent = Intent(this, EditActivity::class.java)
            intent.putExtra("img_path", mPath)
            startActivity(intent)
        }
        closeContentMedia()
    }

    private fun shareMedia() {
        CommonUtils.instance.shareFile(this, mPath)
        closeContentMedia()
    }

    private fun deleteMedia() {
        val file = File(mPath)
        // A missing file is skipped. mPath keeps the deleted path, so later actions on it find
        // nothing.
        if (file.exists()) file.delete()
        closeContentMedia()
    }

    override fun onScreenShotFailed() {
        // During a recording the home menu stays hidden and the recording menu remains in charge.
        if (!isRecord) bubbleMenu.visibility = View.VISIBLE
    }

    override fun updateCount(count: String) {
        // With the countdown setting off each tick is ignored, and the count bubble shown by
        // prepareRecord stays as it is until startRecord hides it.
        if (!SettingUtils.instance.isCountDownBeforeStart()) return
        bubbleCount.findViewById<TextView>(R.id.tv_count).text = count
        CommonUtils.instance.loadAnim(
            bubbleCount.findViewById(R.id.tv_count),
            R.anim.anim_alpha_count
        )
    }

    override fun startRecord() {
        bubbleManager?.dimMenu(bubbleMenuRecord, 1f)
        bubbleMenu.updateLayout()
        // The countdown is hidden before the recorder starts. If the presenter throws, the method
        // returns before isRecord is set and before the notification is built.
        bubbleCount.visibility = View.GONE
        try {
            mPresenter?.startScreenRecorder(mDensity)
        } catch (e: Exception) {
            // The recorder could not be prepared: nothing records and the home menu comes back.
            bubbleMenu.visibility = View.VISIBLE
            return
        }
        isRecord = true
        buildNotification()
    }

    /**
     * Collapses the home menu's buttons and hides the recording menu.
     */
    override fun updateBubbleMenu() {
        isClickMenu = true
        updateMenu()
        bubbleMenuRecord.visibility = View.GONE
    }

    override fun updateBubbleMenuRecorder() {
        isClickMenuRecord = true
        updateMenuRecord()

        isClickMenu = true
        updateMenu()
    }

    /**
     * Both menus are dimmed and moved to x = full screen width, then collapsed through
     * updateBubbleMenuRecorder.
     */
    override fun dimBubbleRecord() {
        bubbleManager?.dimMenu(bubbleMenuRecord, 1f)
        bubbleManager?.setX(bubbleMenuRecord, mWidthScreen)
        bubbleManager?.dimMenu(bubbleMenu, 1f)
        bubbleManager?.setX(bubbleMenu, mWidthScreen)
        updateBubbleMenuRecorder()
    }

    override fun updateTimeRecord(time: Int) {
        // The text is kept in currentTimeRecord so the pause blink can restore it.
        currentTimeRecord = CommonUtils.instance.formatTime(time.toLong(), false).toString()
        bubbleMenuRecord.findViewById<TextView>(R.id.tv_time).text = currentTimeRecord
    }

    /**
     * A true argument sets the pause icon and hides the recording menu. A false argument sets the
     * resume icon and shows it. isPaused becomes the opposite of the argument, so the blink loop
     * runs only after a false call.
     */
    override fun updateButtonPause(paused: Boolean) {
        isPaused = !paused
        if (paused) {
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_pause)
                .setImageResource(R.drawable.ic_pause_recorder)
            bubbleMenuRecord.visibility = View.GONE
        } else {
            bubbleMenuRecord.findViewById<ImageView>(R.id.iv_pause)
                .setImageResource(R.drawable.ic_resume_recorder)
            bubbleMenuRecord.visibility = View.VISIBLE
        }
        App.notification?.showNotification()
        // Each call takes a new generation number. Any older loop fails its blinks check on its
        // next pass, at most 800 ms later, and stops.
        val blink = ++blinks
        Thread {
            var count = 0
            // The loop posts a tick every 800 ms with an increasing counter, which executeHandler
            // uses to blink the time. A later press's loop takes over from this one.
            while (isPaused && blink == blinks) {
                updateHandler(ConstantUtils.UPDATE_WHEN_PAUSING, count)
                Thread.sleep(800)
                count++
            }
        }.start()
    }

    /**
     * createVideoThumbnail returns null when no frame can be read, and setImageBitmap(null) then
     * leaves the preview empty.
     */
    override fun onRecordFinished(videoPath: String) {
        isRecord = false
        mPath = videoPath
        val thumb = ThumbnailUtils.createVideoThumbnail(
            videoPath,
            MediaStore.Images.Thumbnails.MICRO_KIND
        )
        bubbleContentMedia.visibility = View.VISIBLE
        App.adMob?.loadNativeAds(this, bubbleContentMedia.findViewById(R.id.fr_ads))
        bubbleContentMedia.findViewById<ImageView>(R.id.iv_media).setImageBitmap(
            thumb
        )
        // Sends the platform's new-video broadcast action after each finished recording.
        sendBroadcast(Intent("android.hardware.action.NEW_VIDEO"))
    }

    override fun onScreenShotSuccess(imagePath: String) {
        mPath = imagePath
        if (!isRecord) bubbleMenu.visibility = View.VISIBLE
        bubbleContentMedia.visibility = View.VISIBLE
        App.adMob?.loadNativeAds(this, bubbleContentMedia.findViewById(R.id.fr_ads))
        Glide.with(this).load(imagePath).into(bubbleContentMedia.findViewById(R.id.iv_media))
        // Sends the same new-video action as onRecordFinished, here after a screenshot.
        sendBroadcast(Intent("android.hardware.action.NEW_VIDEO"))
    }

    override fun executeHandler(msg: Message) {
        when (msg.what) {
            ConstantUtils.UPDATE_WHEN_PAUSING -> {
                isRecord = true
                // blink the elapsed time while recording is paused
                if (msg.arg1 % 2 == 0) bubbleMenuRecord.findViewById<TextView>(R.id.tv_time).text =
                    ""
                else bubbleMenuRecord.findViewById<TextView>(R.id.tv_time).text =
                    currentTimeRecord
            }
        }
    }

    /**
     * The MIME type is chosen only from the extension: .mp4 is treated as video and anything else
     * as an image.
     */
    private fun showMedia(path: String) {
        val extension =
            if (path.endsWith(".mp4")) "video/*"
            else "image/*"

        val newIntent = Intent()
        newIntent.action = Intent.ACTION_VIEW
        // FileProvider.getUriForFile throws IllegalArgumentException when the path lies outside
        // the roots configured for the packageName + ".provider" authority.
        newIntent.setDataAndType(FileProvider.getUriForFile(this, packageName + ".provider", File(path)), extension)
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(newIntent)
    }

    /**
     * Called only after startRecord succeeds. The pause, stop and setting buttons each get their
     * own broadcast PendingIntent.
     */
    private fun buildNotification() {
        notificationLayout =
            RemoteViews(App.instance.packageName, R.layout.custom_notification_record)

        notificationLayout!!.setOnClickPendingIntent(
            R.id.iv_pause, onButtonNotificationClick
                (R.id.iv_pause)
        )
        notificationLayout?.setOnClickPendingIntent(
            R.id.iv_stop, onButtonNotificationClick
                (R.id.iv_stop)
        )
        notificationLayout?.setOnClickPendingIntent(
            R.id.iv_setting,
            onButtonNotificationClick
                (R.id.iv_setting)
        )

        App.notification?.buildNotification(notificationLayout!!)
    }

    private fun onButtonNotificationClick(id: Int): PendingIntent? {
        val intent = Intent(Notification.ACTION_NOTIFICATION_BUTTON_CLICK)
        intent.setPackage(App.instance.packageName)
        intent.putExtra(Notification.EXTRA_BUTTON_CLICKED, id)
        // The view id is used as the request code so each button has a distinct PendingIntent.
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same id, and FLAG_IMMUTABLE is
        // added from API 23, where it exists.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_CANCEL_CURRENT
        return PendingIntent.getBroadcast(
            App.instance,
            id,
            intent,
            flags
        )
    }

    private fun initReceiver() {
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // A missing extra reads as 0, which matches no branch. Even then the close-dialogs
                // broadcast below still goes out to collapse the notification shade.
                when (intent!!.getIntExtra(Notification.EXTRA_BUTTON_CLICKED, 0)) {
                    R.id.iv_setting -> {
                        bubbleSetting.visibility = View.VISIBLE
                    }
                    R.id.iv_pause -> {
                        mPresenter?.pauseRecord()
                        App.notification?.cancel()
                    }
                    R.id.iv_stop -> {
                        stopRecord()
                        App.notification?.cancel()
                    }
                }
                sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            }
        }

        val filter = IntentFilter()
        filter.addAction(Notification.ACTION_NOTIFICATION_BUTTON_CLICK)
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.instance.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            App.instance.registerReceiver(mReceiver, filter)
        }
    }
}
