/*
 * Holds shared constants in one companion object: folder names, a timestamp pattern, position
 * labels, numeric codes for editing operations and other numeric codes, plus the app's external
 * files path. Constants declared with const are inlined at compile time, while the plain val and
 * var members are read from the companion at run time.
 */
package com.priberio.recorder.utils

import com.priberio.recorder.App
import java.io.File

class ConstantUtils {
    companion object {
        const val APP_NAME = "ScreenRecorder"
        /**
         * Pattern for SimpleDateFormat; OptiUtils.createVideoFile writes this same pattern as a
         * literal instead of referring to this constant.
         */
        const val DATE_FORMAT = "yyyyMMdd_HHmmss"

        /**
         * Both folder names start with a dot, and OptiUtils places them inside the APP_NAME folder
         * at the external storage root.
         */
        const val FONT = ".Font"
        const val CLIP_ARTS = ".ClipArts"

        const val DEFAULT_FONT = "roboto_black.ttf"


        const val TOP_LEFT = "TopLeft"
        const val TOP_RIGHT = "TopRight"
        const val BOTTOM_LEFT = "BottomLeft"
        const val BOTTOM_RIGHT = "BottomRight"
        const val CENTRE = "Center"
        const val CENTRE_ALIGN = "CenterAlign"
        const val CENTRE_BOTTOM = "CenterBottom"

        /**
         * Operation codes run from 1 to 10, and each value is distinct within this group.
         */
        const val VIDEO_FLIRT = 1
        const val VIDEO_TRIM = 2
        const val AUDIO_TRIM = 3
        const val VIDEO_AUDIO_MERGE = 4
        const val VIDEO_PLAYBACK_SPEED = 5
        const val VIDEO_TEXT_OVERLAY = 6
        const val VIDEO_CLIP_ART_OVERLAY = 7
        const val MERGE_VIDEO = 8
        const val VIDEO_TRANSITION = 9
        const val CONVERT_AVI_TO_MP4 = 10

        /**
         * These are plain val rather than const, so Java code reaches them through the companion's
         * getters and cannot use them as switch case labels.
         */
        val RECORDING = 101
        val UPDATE_MENU = 100
        val UPDATE_MENU_RECORDER = 103
        val UPDATE_TIME_RECORD = 104
        val UPDATE_WHEN_PAUSING = 105
        val COUNT_DOWN = 102
        val HIDE_MEDIA = 106
        // File type
        const val VIDEO_FORMAT = ".mp4"
        const val VIDEO_MERGE_1 = 104
        const val VIDEO_MERGE_2 = 105

        /**
         * This is evaluated on the first access to the companion, so App.instance must
         * already be set by then. It is null when external storage is unavailable.
         */
        val BASE_FILE = App.instance.getExternalFilesDir(null)?.path
        val KEY_LOAD_ANIM = "KEY_LOAD_ANIM"

        /**
         * A var, so any code can reassign it for every later reader.
         */
        var TYPE_GIF = "gif"
    }
}
