/*
 * Builds an FFmpeg command from the values stored by the setters and runs it through the FFmpeg
 * wrapper, forwarding each handler event to FFMpegCallback. Every outcome, including the input
 * check, goes through callback, so setCallback must come before create.
 */
package com.priberio.recorder.utils

import android.content.Context
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
import com.priberio.recorder.interfaces.FFMpegCallback
import java.io.File
import java.io.IOException

/**
 * Converts the first seconds of a video into a GIF through FFmpeg and reports through
 * FFMpegCallback. Build it with with(context), the setters, then create().
 */
class VideoToGIF private constructor(private val context: Context) {
    private var videoFile: File? = null
    /**
     * lateinit, so create without setCallback throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: FFMpegCallback
    private var outputPath = ""
    private var outputFileName = ""
    /**
     * Passed to FFmpeg as text: duration "5", fps "10" and scale "320" give -t 5 and
     * fps=10,scale=320:-1.
     */
    private var duration = ""
    private var scale = ""
    private var fps = ""

    companion object {
        fun with(context: Context) = VideoToGIF(context)
    }

    fun setFile(originalFile: File): VideoToGIF {
        this.videoFile = originalFile
        return this
    }

    fun setCallback(callback: FFMpegCallback): VideoToGIF {
        this.callback = callback
        return this
    }

    fun setOutputPath(output: String): VideoToGIF {
        this.outputPath = output
        return this
    }

    fun setOutputFileName(output: String): VideoToGIF {
        this.outputFileName = output
        return this
    }

    fun setDuration(duration: String): VideoToGIF {
        this.duration = duration
        return this
    }

    fun setScale(scale: String): VideoToGIF {
        this.scale = scale
        return this
    }

    fun setFPS(fps: String): VideoToGIF {
        this.fps = fps
        return this
    }

    fun create() {
        val file = videoFile
        // An unset or unreadable input reports failure and never starts FFmpeg, so onFinish is not
        // called in that case.
        if (file == null || !file.canRead()) {
            callback.onFailure(IOException("File not exists"))
            return
        }
        // Resolved before the command so the success and failure handlers refer to the same file.
        val outputFile = OptiUtils.getConvertedFile(outputPath, outputFileName)
        // The GIF takes the first duration seconds, at fps frames a second, scale pixels wide.
        val cmd = arrayOf("-y", "-i", file.path, "-t", duration,
            "-vf", "fps=$fps,scale=$scale:-1:flags=lanczos", outputFile.path)
        try {
            FFmpeg.getInstance(context).execute(cmd, object : ExecuteBinaryResponseHandler() {
                override fun onProgress(message: String) {
                    callback.onProgress(message)
                }

                override fun onSuccess(message: String) {
                    callback.onSuccess(outputFile, ConstantUtils.TYPE_GIF)
                }

                override fun onFailure(message: String) {
                    // Deletes a partly written GIF so callers never find an incomplete file.
                    if (outputFile.exists()) outputFile.delete()
                    callback.onFailure(IOException(message))
                }

                override fun onFinish() {
                    callback.onFinish()
                }
            })
        } catch (e: FFmpegCommandAlreadyRunningException) {
            callback.onNotAvailable(e)
        }
    }
}
