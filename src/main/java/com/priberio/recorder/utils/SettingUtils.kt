/*
 * Stores recorder settings as strings through CommonUtils.instance and converts them to and from
 * Int or Boolean on every call. Each setter has a matching getter on the same key, and each getter
 * supplies its own default when nothing is saved, such as 1280 by 720 for resolution. One shared
 * instance is exposed to Kotlin and, through @JvmField and getInstance, to Java.
 */
package com.priberio.recorder.utils

class SettingUtils {

    /**
     * Reads width from index 0 and height from index 1; extra elements are ignored, and an array
     * shorter than two throws.
     */
    fun setResolution(resolution: IntArray) {
        val width = resolution[0]
        val height = resolution[1]
        CommonUtils.instance.savePref(RESOLUTION_WIDTH, width.toString())
        CommonUtils.instance.savePref(RESOLUTION_HEIGHT, height.toString())
    }

    /**
     * The defaults 1280 and 720 apply to each key separately. A stored value that is not a whole
     * number makes toInt throw.
     */
    fun getResolution() = intArrayOf(
        CommonUtils.instance.getValuePref(RESOLUTION_WIDTH, "1280")!!.toInt(),
        CommonUtils.instance.getValuePref(RESOLUTION_HEIGHT, "720")!!.toInt()
    )

    fun setQuality(qua: Int) {
        CommonUtils.instance.savePref(QUALITY, qua.toString())
    }

    fun getQuality() = CommonUtils.instance.getValuePref(QUALITY, "6000000")!!.toInt()

    fun setRecordSpeed(speed: Int) {
        CommonUtils.instance.savePref(RECORD_SPEED, speed.toString())
    }

    fun getRecordSpeed() = CommonUtils.instance.getValuePref(RECORD_SPEED, "30")!!.toInt()

    fun setSounds(isSound: Boolean) {
        CommonUtils.instance.savePref(SOUNDS, isSound.toString())
    }

    /**
     * toBoolean gives true only for "true" in any letter case, so any other stored text reads as
     * false; the same rule applies to every Boolean getter here.
     */
    fun isSound() = (CommonUtils.instance.getValuePref(SOUNDS, "true"))!!.toBoolean()

    fun setCamera(isCamera: Boolean) {
        CommonUtils.instance.savePref(CAMERA, isCamera.toString())
    }

    fun isCamera() = (CommonUtils.instance.getValuePref(CAMERA, "false"))!!.toBoolean()

    fun setRecordTime(isRecordTime: Boolean) {
        CommonUtils.instance.savePref(RECORD_TIME, isRecordTime.toString())
    }

    fun isRecordTime() = (CommonUtils.instance.getValuePref(RECORD_TIME, "true"))!!.toBoolean()

    fun setCountDownBeforeStart(isCountDown: Boolean) {
        CommonUtils.instance.savePref(COUNT_DOWN_BEFORE_START, isCountDown.toString())
    }

    fun isCountDownBeforeStart() =
        (CommonUtils.instance.getValuePref(COUNT_DOWN_BEFORE_START, "true"))!!.toBoolean()

    fun setCountDownValue(countDownValue: Int) {
        CommonUtils.instance.savePref(COUNT_DOWN_VALUE, countDownValue.toString())
    }

    /**
     * Defaults to 3 when no value has been saved.
     */
    fun getCountDownValue() = CommonUtils.instance.getValuePref(COUNT_DOWN_VALUE, "3")!!.toInt()

    fun setHorizontal(checked: Boolean) {
        CommonUtils.instance.savePref(ORIENTATION_HORIZONTAL, checked.toString())
    }

    fun isHorizontal() = CommonUtils.instance.getValuePref(ORIENTATION_HORIZONTAL, "false")!!.toBoolean()

    companion object {
        // @JvmField exposes instance to Java as a static field on SettingUtils, and getInstance
        // returns that same object.
        @JvmField val instance = SettingUtils()

        fun getInstance() = instance

        // The stored key text is spelled ORIENTATION_HORIRONTAL; changing the string would leave
        // values saved under the old key unread.
        val ORIENTATION_HORIZONTAL = "ORIENTATION_HORIRONTAL"
        val RESOLUTION_WIDTH = "RESOLUTION_WIDTH"
        val RESOLUTION_HEIGHT = "RESOLUTION_HEIGHT"
        val QUALITY = "QUALITY"
        val RECORD_SPEED = "RECORD_SPEED"
        val SOUNDS = "SOUNDS"
        val CAMERA = "CAMERA"
        val RECORD_TIME = "RECORD_TIME"
        val COUNT_DOWN_BEFORE_START = "COUNT_DOWN_BEFORE_START"
        val COUNT_DOWN_VALUE = "COUNT_DOWN_VALUE"
    }

}
