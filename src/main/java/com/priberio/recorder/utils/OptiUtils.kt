/*
 * Gathers file and media helpers: building output folders on external storage, copying raw
 * resources into them as .png or .ttf files, creating timestamped video files, asking the media
 * scanner to index files, reading video metadata, formatting durations and showing a toast. Both
 * copy helpers stream bytes through one private InputStream extension. Each helper that works with
 * a folder creates any missing directories first, so callers can write straight away.
 */
package com.priberio.recorder.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.jeevandeshmukh.glidetoastlib.GlideToast
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object OptiUtils {
    /**
     * Returns the APP_NAME folder at the external storage root, with a trailing separator so a
     * file name can be appended directly; the result of mkdirs is ignored.
     */
    fun getOutputPath(): String {
        var outputPath = (Environment.getExternalStorageDirectory().toString()
                + File.separator + ConstantUtils.APP_NAME + File.separator)
        val file = File(outputPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return outputPath
    }

    // copy a raw resource to external storage
    fun copyFileToInternalStorage(resourceId: Int, resourceName: String, context: Context): File {

        // The target is the .ClipArts folder inside the APP_NAME folder, and the resource is
        // always saved with a .png extension whatever its content.
        val outputPath =
            Environment.getExternalStorageDirectory().toString() + File.separator + ConstantUtils.APP_NAME + File.separator + ConstantUtils.CLIP_ARTS + File.separator
        val path = outputPath + resourceName + ".png"
        val file = File(outputPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        Log.v("OptiUtils", "path: $path")
        // Read and write errors are only logged. The File is returned even when the copy failed or
        // stopped partway, so a returned File does not prove success.
        try {
            val input = context.resources.openRawResource(resourceId)
            input.use { it.toFile(path) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return File(path)
    }

    // copy a raw resource to external storage
    fun copyFontToInternalStorage(resourceId: Int, resourceName: String, context: Context): File {

        // Same steps as copyFileToInternalStorage, but the target is the .Font folder and the
        // extension is .ttf.
        val outputPath =
            Environment.getExternalStorageDirectory().toString() + File.separator + ConstantUtils.APP_NAME + File.separator + ConstantUtils.FONT + File.separator
        val path = outputPath + resourceName + ".ttf"

        val file = File(outputPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        Log.v("OptiUtils", "path: $path")
        try {
            val input = context.resources.openRawResource(resourceId)
            input.use { it.toFile(path) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return File(path)
    }

    /**
     * Copies the whole stream to path and replaces any existing file there. use closes the output
     * stream, and the input stream is left for the caller to close.
     */
    private fun InputStream.toFile(path: String) {
        File(path).outputStream().use { this.copyTo(it) }
    }

    /**
     * Creates the folder if needed and returns a File for fileName inside it; the file itself is
     * not created.
     */
    fun getConvertedFile(folder: String, fileName: String): File {
        val mediaStorage = File(folder)
        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs()
        }
        return File(mediaStorage.path + File.separator + fileName)
    }

    /**
     * Broadcasts the media scanner action with a file URI for path so the file can be indexed. Any
     * exception raised while sending is logged and swallowed.
     */
    fun refreshGallery(path: String, context: Context) {
        val file = File(path)
        try {
            val scanIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            scanIntent.data = Uri.fromFile(file)
            context.sendBroadcast(scanIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Sends the same scanner action with no data, so no particular file is named.
     */
    fun refreshGalleryAlone(context: Context) {
        try {
            context.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The has-audio key reads "yes" when an audio track exists, and any other value or null gives
     * false. Errors from setDataSource propagate to the caller.
     */
    fun isVideoHaveAudioTrack(path: String): Boolean {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        val hasAudioStr: String? = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
        retriever.release()
        return hasAudioStr == "yes"
    }

    /**
     * The name prefix is APP_NAME, then the timestamp, then an underscore. createTempFile then
     * appends generated digits and .mp4, so two calls within the same second still get distinct
     * files. The !! throws if the app's external Movies folder is unavailable.
     */
    fun createVideoFile(context: Context): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = ConstantUtils.APP_NAME + timeStamp + "_"
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
        if (!storageDir.exists()) storageDir.mkdirs()
        return File.createTempFile(imageFileName, ConstantUtils.VIDEO_FORMAT, storageDir)
    }

    /**
     * Shows a failure-styled toast at the top of the screen with GlideToast's LENGTHTOOLONG
     * duration.
     */
    fun showGlideToast(activity: Activity, content: String) {
        GlideToast.makeToast(
            activity,
            content,
            GlideToast.LENGTHTOOLONG,
            GlideToast.FAILTOAST,
            GlideToast.TOP
        )
            .show()
    }

    /**
     * Returns the duration metadata in milliseconds, and finally releases the retriever whether
     * the call returns or throws. If the duration key is missing, extractMetadata yields null and
     * toLong throws.
     */
    fun getVideoDuration(context: Context, file: File): Long {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(context, Uri.fromFile(file))
            return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
        } finally {
            mmr.release()
        }
    }

    /**
     * Formats as m:ss below one hour and as h:m:ss otherwise; minutes are never zero-padded.
     * Example: 3725000 gives hours 1, minutes 2 and seconds 5, so "1:2:05"; 65000 gives "1:05".
     */
    fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString: String? = ""
        val secondsString: String

        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        // Remainders strip whole hours and then whole minutes, so minutes stay within 0 to 59 and
        // seconds within 0 to 59.
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()

        if (hours > 0) {
            finalTimerString = "$hours:"
        }

        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            "" + seconds
        }

        finalTimerString = "$finalTimerString$minutes:$secondsString"

        // return timer string
        return finalTimerString
    }

}
