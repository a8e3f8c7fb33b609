/*
 * The same five callbacks as FFMpegCallback, but every parameter is nullable, so implementations
 * must handle null.
 */
package com.priberio.recorder.interfaces

import java.io.File

interface OptiFFMpegCallback {
    fun onNotAvailable(error: Exception?)

    fun onSuccess(convertedFile: File?, type: String?)

    fun onFailure(error: Exception?)

    fun onProgress(progress: String?)

    fun onFinish()
}
