/*
 * Hosts the app's main screen: four tab icons swap fragments through showFragment and highlight
 * the chosen icon through updateUI, and a record button starts screen capture. Recording first
 * needs the overlay permission. After that it either opens ExcuteRecordActivity directly, when
 * App.storageCommon already reports an initialised recorder, or asks the system for screen-capture
 * consent. On consent, onActivityResult stores the MediaProjection and its result Intent in
 * App.storageCommon, opens the recording screen and finishes this activity.
 */
package com.priberio.recorder.view.activity

import android.Manifest
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import com.priberio.recorder.App
import com.priberio.recorder.R
import com.priberio.recorder.view.base.BaseActivity
import com.priberio.recorder.view.fragment.EditorFrg
import com.priberio.recorder.view.fragment.PhotoFrg
import com.priberio.recorder.view.fragment.SettingFrg
import com.priberio.recorder.view.fragment.VideoFrg

class MainActivity : BaseActivity<Any>(), View.OnClickListener {
    /**
     * Request codes tell the results apart in onActivityResult; only REQUEST_MEDIA_PROJECTION is
     * acted on there.
     */
    private val REQUEST_MEDIA_PROJECTION = 1001
    private val REQUEST_BUBBLE_MENU = 1002

    // Every instance gets its own, as onActivityResult may reach one recreated (e.g. on rotation)
    // while the consent screen showed.
    private val mMediaProjectionManager by lazy {
        App.instance.getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    }
    override fun callBack(key: String, vararg obj: Any?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initPresenter() {
    }

    override fun initView() {
        // Audio, storage and camera permissions are requested 2000 ms after setup, with request
        // code 1.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                this@MainActivity.requestPermissions(arrayOf<String>(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 1)
            }
        }, 2000)
        addEvent()
        // The video tab is the one shown and highlighted at start.
        showFragment(VideoFrg.TAG)
    }

    private fun addEvent() {
        findViewById<ImageView>(R.id.iv_video).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_photo).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_editor).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this)
        findViewById<ImageView>(R.id.fab_record_screen).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_video ->{
                showFragment(VideoFrg.TAG)
            }

            R.id.iv_photo ->{
                showFragment(PhotoFrg.TAG)
            }
            R.id.iv_editor ->{
                showFragment(EditorFrg.TAG)
            }
            R.id.iv_setting -> {
                showFragment(SettingFrg.TAG)
            }
            R.id.fab_record_screen ->{
                prepareRecord()
            }
        }
    }

    private fun prepareRecord() {
        // Without the overlay permission the user is sent to this package's settings page and the
        // flow stops. The REQUEST_BUBBLE_MENU result is ignored, so the record button must be
        // pressed again after granting.
        if (!Settings.canDrawOverlays(this)) {
            // ask to turn system alert permission!!
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName)
            )
            startActivityForResult(intent, REQUEST_BUBBLE_MENU)
        } else {
            // An already initialised recorder lets the consent screen be skipped.
            if(App.storageCommon.isInitedRecorder){
                startActivity(Intent(this, ExcuteRecordActivity::class.java))
            }else{
                requestMediaProjection()
            }
        }
    }

    private fun requestMediaProjection() {
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION)
    }

    /**
     * Maps a fragment tag to its tab icon; a tag matching none of the four leaves the icons
     * unchanged.
     */
    override fun updateUI(tag: String?) {
        if (tag  == VideoFrg.TAG) {
            var iv_video = findViewById<ImageView>(R.id.iv_video)
            updateUI(iv_video, R.drawable.ic_video_actived)
        } else if (tag == PhotoFrg.TAG) {
            var iv_photo = findViewById<ImageView>(R.id.iv_photo)
            updateUI(iv_photo, R.drawable.ic_photo_active)
        } else if (tag == EditorFrg.TAG) {
            var iv_editor = findViewById<ImageView>(R.id.iv_editor)
            updateUI(iv_editor, R.drawable.ic_edit_actived)
        } else if (tag == SettingFrg.TAG){
            var iv_setting = findViewById<ImageView>(R.id.iv_setting)
            updateUI(iv_setting, R.drawable.ic_setting_actived)
        }
    }

    private fun updateUI(v: ImageView, image: Int) {
        // Every icon is reset before the chosen one is set, so at most one tab looks active.
        resetUI()
        v.setImageResource(image)
    }

    private fun resetUI() {
        findViewById<ImageView>(R.id.iv_editor).setImageResource(R.drawable.ic_edit)
        findViewById<ImageView>(R.id.iv_photo).setImageResource(R.drawable.ic_photo)
        findViewById<ImageView>(R.id.iv_video).setImageResource(R.drawable.ic_video)
        findViewById<ImageView>(R.id.iv_setting).setImageResource(R.drawable.ic_setting_recorder)
    }


    override fun onBackPressed() {
        // Back is handled by backInMain rather than the default finish.
        backInMain()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_MEDIA_PROJECTION){
            // A cancelled consent does nothing, and the user stays here. On RESULT_OK, data is
            // assumed non-null. The raw Intent is saved alongside the projection, and finish
            // removes this screen from the back stack.
            if (resultCode == RESULT_OK) {
                App.storageCommon.setMediaProjection(mMediaProjectionManager.getMediaProjection(resultCode, data!!))
                App.storageCommon.saveDataIntent(data)
                startActivity(Intent(this, ExcuteRecordActivity::class.java))
                finish()
            }
        }
    }
}
