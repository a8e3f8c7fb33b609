/*
 * Shows the recording settings stored in the SettingUtils singleton and lets the user change them.
 * initView binds the views, fills them from SettingUtils through updateUI, then wires click
 * listeners. onClick sends each tap to a toggle, a list picker, the intro dialog or a CommonUtils
 * action. Each picker records its kind in pickItem and opens a SettingDialog, and callBack parses
 * the chosen label back into a stored value. Every change ends in updateUI, so the screen always
 * reflects what SettingUtils holds.
 */
package com.priberio.recorder.view.fragment

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.bumptech.glide.Glide
import com.priberio.recorder.R
import com.priberio.recorder.event.OnActionSetting
import com.priberio.recorder.presenter.SettingPresenter
import com.priberio.recorder.utils.CommonUtils
import com.priberio.recorder.utils.SettingUtils
import com.priberio.recorder.view.base.BaseFragment
import com.priberio.recorder.view.dialog.SettingDialog
import com.priberio.recorder.view.event.OnActionCallBack

class SettingFrg : BaseFragment<SettingPresenter>(), OnActionSetting, View.OnClickListener,
    OnActionCallBack {
    /**
     * The text views are nullable and written with ?., but the switches are lateinit, so they must
     * be bound in addView before anything reads them.
     */
    private var tvResolution: TextView? = null
    private var tvQuality: TextView? = null
    private var tvSpeedRecord: TextView? = null
    private var tvCountDownValue: TextView? = null
    private lateinit var swSound: Switch
    private lateinit var swCountDown: Switch
    private lateinit var swCamera: Switch
    private lateinit var swRecordTime: Switch


    override fun initPresenter() {
        mPresenter = SettingPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_setting
    }

    /**
     * The order is required: updateUI and addEvent both touch the lateinit switches, which throw
     * if addView has not assigned them first.
     */
    override fun initView(v: View) {
        addView(v)
        updateUI()
        addEvent(v)
    }

    companion object {
        val TAG = SettingFrg::class.java.name
    }

    private fun addView(v: View) {
        tvResolution = v.findViewById(R.id.tv_resolution)
        tvQuality = v.findViewById(R.id.tv_quality)
        tvSpeedRecord = v.findViewById(R.id.tv_speed_record)
        tvCountDownValue = v.findViewById(R.id.tv_count_down_value)
        swSound = v.findViewById(R.id.sw_sound)
        swCountDown = v.findViewById(R.id.sw_count_down)
        swCamera = v.findViewById(R.id.sw_camera)
        swRecordTime = v.findViewById(R.id.sw_record_time)

    }

    private fun updateUI() {
        // The resolution is read as a two-element array of width then height, shown for example as
        // "1920 x 1080".
        tvResolution?.text = "${SettingUtils.getInstance().getResolution()[0]} x " +
                "${SettingUtils.getInstance().getResolution()[1]}"
        // Quality is stored as a bit rate and shown as a line count by position, since arrBitRate
        // and arrQuality pair up index by index. For example, 6_000_000 sits at index 2 in
        // arrBitRate, which gives arrQuality[2] and the label "720 P". A stored value not in the
        // table falls back to the last index, so it shows "360 P".
        tvQuality?.text = "${arrQuality[findPosQuality(arrBitRate, SettingUtils.getInstance().getQuality())]} P"
        tvSpeedRecord?.text = "${SettingUtils.getInstance().getRecordSpeed()} FPS"
        tvCountDownValue?.text = "${SettingUtils.getInstance().getCountDownValue()} Seconds"
        // Each switch is set from the stored flag on every refresh, which also undoes any state
        // the switch took from its own tap.
        if (SettingUtils.getInstance().isSound()) {
            swSound.isChecked = true
        } else {
            swSound.isChecked = false
        }

        if (SettingUtils.getInstance().isCamera()) {
            swCamera.isChecked = true
        } else {
            swCamera.isChecked = false
        }

        if (SettingUtils.getInstance().isCountDownBeforeStart()) {
            swCountDown.isChecked = true
        } else {
            swCountDown.isChecked = false
        }
        if (SettingUtils.getInstance().isRecordTime()) {
            swRecordTime.isChecked = true
        } else {
            swRecordTime.isChecked = false
        }
    }

    //chất lược
    private var arrBitRate = intArrayOf(
        51_000_000, 9_000_000, 6_000_000,
        2_000_000, 1_000_000
    )

    //tốc độ record
    private var arrRecordSpeed = intArrayOf(30, 60)
    /**
     * Linear search that returns the first index holding quality. When nothing matches, it returns
     * the last index (4 for the five-entry tables), which is the lowest tier. An empty array would
     * give -1.
     */
    private fun findPosQuality(arrQuality: IntArray, quality: Int): Int {
        for (i in arrQuality.indices) {
            if (arrQuality[i] == quality) {
                return i
            }
        }
        return arrQuality.size - 1
    }

    //chất lược
    private var arrQuality = intArrayOf(2160, 1080, 720, 480, 360)


    /**
     * Every settings row sends its clicks to this fragment's onClick, which tells the rows apart
     * by view id.
     */
    private fun addEvent(v: View) {
        val ln_resolution = v.findViewById<LinearLayout>(R.id.ln_resolution)
        ln_resolution.setOnClickListener(this)
        val ln_quality = v.findViewById<LinearLayout>(R.id.ln_quality)
        ln_quality.setOnClickListener(this)
        val ln_record_speed = v.findViewById<LinearLayout>(R.id.ln_record_speed)
        ln_record_speed.setOnClickListener(this)
        val ln_camera = v.findViewById<LinearLayout>(R.id.ln_camera)
        ln_camera.setOnClickListener(this)
        val ln_record_sound = v.findViewById<LinearLayout>(R.id.ln_record_sound)
        ln_record_sound.setOnClickListener(this)
        val ln_record_time = v.findViewById<LinearLayout>(R.id.ln_record_time)
        ln_record_time.setOnClickListener(this)
        val ln_countdown_before_start = v.findViewById<LinearLayout>(R.id.ln_countdown_before_start)
        ln_countdown_before_start.setOnClickListener(this)
        val ln_countdown_value = v.findViewById<LinearLayout>(R.id.ln_countdown_value)
        ln_countdown_value.setOnClickListener(this)
        val ln_intro = v.findViewById<LinearLayout>(R.id.ln_intro)
        ln_intro.setOnClickListener(this)
        val ln_policy = v.findViewById<LinearLayout>(R.id.ln_policy)
        ln_policy.setOnClickListener(this)
        val ln_rate_app = v.findViewById<LinearLayout>(R.id.ln_rate_app)
        ln_rate_app.setOnClickListener(this)
        val ln_more_app = v.findViewById<LinearLayout>(R.id.ln_more_app)
        ln_more_app.setOnClickListener(this)
        val ln_share_app = v.findViewById<LinearLayout>(R.id.ln_share_app)
        ln_share_app.setOnClickListener(this)
        val ln_about = v.findViewById<LinearLayout>(R.id.ln_about)
        ln_about.setOnClickListener(this)
        // onClick handles the switches like their rows, so a tap on either flips the setting.
        for (sw in listOf(swSound, swCountDown, swCamera, swRecordTime)) sw.setOnClickListener(this)
    }

    /**
     * A row and its switch share one branch, so either one toggles the setting exactly once. A
     * null view matches no branch and does nothing. The CommonUtils branches assert that context
     * is non-null.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ln_resolution -> pickResolution()
            R.id.ln_quality -> pickQuality()
            R.id.ln_record_speed -> pickRecordSpeed()
            R.id.ln_record_sound, R.id.sw_sound -> changeSound()
            R.id.ln_camera,
            R.id.sw_camera -> changeCamera()
            R.id.ln_record_time, R.id.sw_record_time -> changeRecordTime()
            R.id.ln_countdown_before_start, R.id.sw_count_down-> changeCountDownBeforeStart()
            R.id.ln_countdown_value -> pickCountDownTime()
            R.id.ln_intro -> showDialogIntro()
            // The policy and about rows make the same policy call and differ only in the second
            // argument, 0 or 1.
            R.id.ln_policy -> CommonUtils.getInstance().policy(context!!, 0)
            R.id.ln_more_app -> CommonUtils.getInstance().moreApp(context!!)
            R.id.ln_rate_app -> CommonUtils.getInstance().rateApp(context!!)
            R.id.ln_about -> CommonUtils.getInstance().policy(context!!, 1)
            R.id.ln_share_app -> CommonUtils.getInstance().shareApp(context!!)
        }
    }

    /**
     * Each toggle below reads the stored flag, writes its opposite and then refreshes, so the
     * stored value stays the only source of truth for the switch.
     */
    private fun changeCountDownBeforeStart() {
        if (SettingUtils.getInstance().isCountDownBeforeStart()) {
            SettingUtils.getInstance().setCountDownBeforeStart(false)
        } else {
            SettingUtils.getInstance().setCountDownBeforeStart(true)
        }
        updateUI()
    }

    private fun changeRecordTime() {
        if (SettingUtils.getInstance().isRecordTime()) {
            SettingUtils.getInstance().setRecordTime(false)
        } else {
            SettingUtils.getInstance().setRecordTime(true)
        }
        updateUI()
    }

    private fun changeCamera() {
        if (SettingUtils.getInstance().isCamera()) {
            SettingUtils.getInstance().setCamera(false)
        } else {
            SettingUtils.getInstance().setCamera(true)
        }
        updateUI()
    }

    /**
     * position records which intro image is shown (1 to 3). btnNext and imgIntro are rebound each
     * time the dialog opens.
     */
    private var position = 1
    private lateinit var btnNext: ImageView
    private lateinit var imgIntro: ImageView
    private fun showDialogIntro() {
        // Each opening starts again from the first picture.
        position = 1
        // The dialog uses a full-screen theme with no title bar, and its views can be looked up
        // only after setContentView.
        val dialog = Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_intro)
        dialog.show()
        btnNext = dialog.findViewById(R.id.btnNext)
        imgIntro = dialog.findViewById(R.id.imgIntro)
        Glide.with(this)
            .load("file:///android_asset/intro1.jpg")
            .into(imgIntro)
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Taps advance the image from 1 to 2 to 3. At 3 no branch matches, so further taps
                // leave the last image in place. The dialog is not closed here.
                if (position == 1) {
                    Glide.with(this@SettingFrg)
                        .load("file:///android_asset/intro2.jpg")
                        .into(imgIntro)
                    position = 2
                } else if (position == 2) {
                    Glide.with(this@SettingFrg)
                        .load("file:///android_asset/intro3.jpg")
                        .into(imgIntro)
                    position = 3
                }
            }

        })
    }

    private fun changeSound() {
        if (SettingUtils.getInstance().isSound()) {
            SettingUtils.getInstance().setSounds(false)
        } else {
            SettingUtils.getInstance().setSounds(true)
        }
        updateUI()
    }

    /**
     * These keys tell callBack which picker opened the dialog. While pickItem is still "",
     * callBack matches no branch and only refreshes the UI.
     */
    private val PICK_COUNT_DOWN_TIME = "PICK_COUNT_DOWN_TIME"
    private val PICK_QUALITY = "PICK_QUALITY"
    private val PICK_RECORD_SPEED = "PICK_RECORD_SPEED"
    private val PICK_RESOLUTION = "PICK_RESOLUTION"
    private var pickItem = ""


    /**
     * The countdown labels are plain digits, so callBack can parse them directly with toInt.
     */
    private fun pickCountDownTime() {
        pickItem = PICK_COUNT_DOWN_TIME

        val list = mutableListOf<String>()
        list.add("3")
        list.add("5")
        list.add("10")
        list.add("20")
        showDialog(list)
    }

    /**
     * This builds labels such as "30FPS" and "60FPS". callBack strips "FPS" to get the number
     * back.
     */
    private fun pickRecordSpeed() {
        pickItem = PICK_RECORD_SPEED
        val list = mutableListOf<String>()
        for (speed in arrRecordSpeed) {
            list.add("${speed}FPS")
        }
        showDialog(list)
    }

    /**
     * This builds labels from "2160P" down to "360P". callBack strips the "P" and converts the
     * value to a bit rate.
     */
    private fun pickQuality() {
        pickItem = PICK_QUALITY
        val list = mutableListOf<String>()
        for (quality in arrQuality) {
            list.add("${quality}P")
        }
        showDialog(list)
    }

    /**
     * Labels use the "WIDTHxHEIGHT" form, which callBack splits on "x".
     */
    private fun pickResolution() {
        pickItem = PICK_RESOLUTION
        val list = mutableListOf<String>()
        list.add("1920x1080")
        list.add("1280x720")
        list.add("854x480")
        list.add("640x360")
        showDialog(list)
    }

    /**
     * This fragment becomes the dialog's callback, so the chosen item arrives in callBack.
     */
    fun showDialog(data: MutableList<String>) {
        val dialog = SettingDialog(context!!)
        dialog.setData(data)
        dialog.mCallBack = this
        dialog.show()
    }

    /**
     * The key is ignored. Only obj[0] is used, as the chosen label, and the most recent pickItem
     * decides how it is parsed.
     */
    override fun callBack(key: String, vararg obj: Any?) {

        val value = obj[0].toString()
        if (pickItem == PICK_COUNT_DOWN_TIME) {
            val countDownValue = value.trim().toInt()
            SettingUtils.getInstance().setCountDownValue(countDownValue)
        } else if (pickItem == PICK_QUALITY) {
            val newValue = value.replace("P", "")
            val valueKey = newValue.trim().toInt()
            // Example: "720P" becomes "720", then 720. That is index 2 in arrQuality, so
            // arrBitRate[2] = 6_000_000 is stored.
            SettingUtils.getInstance().setQuality(arrBitRate[findPosQuality(arrQuality, valueKey)])

        } else if (pickItem == PICK_RECORD_SPEED) {
            val valueKey = value.replace("FPS", "").trim().toInt()
            SettingUtils.getInstance().setRecordSpeed(valueKey)
        } else if (pickItem == PICK_RESOLUTION) {
            // Example: "1280x720" splits into "1280" and "720", so intArrayOf(1280, 720) is
            // stored, in the same width-then-height order that updateUI reads.
            val value = value.split("x")
            val width = value[0].trim().toInt()
            val height = value[1].trim().toInt()
            SettingUtils.getInstance().setResolution(intArrayOf(width, height))

        }

        // This refreshes every view from SettingUtils so the new choice shows at once.
        updateUI()

    }

}
