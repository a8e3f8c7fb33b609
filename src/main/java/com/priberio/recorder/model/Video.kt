/*
 * Media subclass adding a nullable thumbnail and a duration ahead of the inherited fields.
 */
package com.priberio.recorder.model

import android.graphics.Bitmap

class Video(var thumbnail: Bitmap?, var duration: Long, id: String, name: String, path: String , size : Long, date: Long)
    : Media(id, name, path, size, date)
