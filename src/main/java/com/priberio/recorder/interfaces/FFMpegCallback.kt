/*
 * Reports unavailability, failure, progress text, finish, and success with the output file and
 * type. Every parameter is non-null.
 */
package com.priberio.recorder.interfaces

import java.io.File

interface FFMpegCallback {
    fun onNotAvailable(error: Exception)
    fun onSuccess(convertedFile: File, type: String)
    fun onFailure(error: Exception)
    fun onProgress(progress: String)

    fun onFinish()
}
