/*
 * In-memory state shared through App.storageCommon: the screen-capture result intent, the media
 * projection and the photo and video lists. Nothing here is persisted, so all of it is lost when
 * the process ends.
 */
package com.priberio.recorder

import android.content.Intent
import android.media.projection.MediaProjection
import com.priberio.recorder.model.Media

class StorageCommon {
    var data: Intent? = null
    var isInitedRecorder: Boolean = false
    var mMediaProjectionScreenShot: MediaProjection? = null
    var mMediaProjectionRecorder: MediaProjection? = null
    var mListVideo = mutableListOf<Media>()
    var mListPhoto = mutableListOf<Media>()

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up here.
     */
    fun setListPhoto(listPhoto: MutableList<Media>) {
        this.mListPhoto = listPhoto
    }

    fun setListVideo(listVideo: MutableList<Media>) {
        this.mListVideo = listVideo
    }

    /**
     * The same projection object goes into both fields, so the recorder and the screenshot path
     * share one projection.
     */
    fun setMediaProjection(mediaProjection: MediaProjection) {
        this.mMediaProjectionRecorder = mediaProjection
        this.mMediaProjectionScreenShot = mediaProjection
    }

    fun saveDataIntent(intent: Intent) {
        this.data = intent
    }
}
