/*
 * Collects app-wide helpers behind one shared instance: view animations, toasts and logs, store
 * and share intents, full-screen text dialogs, asset and file copying, a string preferences store,
 * and formatting of durations and byte sizes. Helpers that only load resources take their Context
 * from App.instance, while those that start activities or build dialogs use the caller's context.
 * Every public save method hands its stream to the private saveFile, which copies in 1 KB chunks
 * and closes both streams. All preference reads and writes share one private settings file, so
 * keys from every caller live in one namespace.
 */
package com.priberio.recorder.utils

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.priberio.recorder.App
import com.priberio.recorder.R
import com.priberio.recorder.view.event.OnActionCallBack
import com.priberio.recorder.view.event.OnCommonCallBack
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class CommonUtils {
    private val FILE_SETTING = "setting.pref"
    private val PUBLISH_NAME = "Example Apps"
    private val EMAIL = "support@developer.example"
    private val SUBJECT = "Screen Recorder"

    private val TAG = CommonUtils::class.java.getName()

    /**
     * Binary size units, each 1024 times the one before. T is 1024^4 = 1,099,511,627,776 and still
     * fits in a Long. formatSize checks them largest first.
     */
    private val K: Long = 1024
    private val M: Long = K * K
    private val G: Long = M * K
    private val T: Long = G * K

    companion object {

        /**
         * Created eagerly with the companion object, and getInstance returns this same object. The
         * constructor is still public, so other instances can be made.
         */
        @JvmField val instance: CommonUtils = CommonUtils()

        fun getInstance(): CommonUtils {
            return instance
        }
    }


    /** Load Animation for View */
    fun loadAnim(view: View, anim_file: Int) {
        val animation = AnimationUtils.loadAnimation(App.instance, anim_file)
        view.startAnimation(animation)
    }

    /**
     * Works like the two-argument overload, but when the animation ends it calls callBack with
     * ConstantUtils.KEY_LOAD_ANIM and a null payload. Callers can use this to chain work after the
     * animation.
     */
    fun loadAnim(view: View, anim_file: Int, callBack: OnActionCallBack) {
        val animation = AnimationUtils.loadAnimation(App.instance, anim_file)
        animation.setAnimationListener(object : OnCommonCallBack() {
            override fun onAnimationEnd(animation: Animation) {
                callBack.callBack(ConstantUtils.KEY_LOAD_ANIM, null)
            }
        })

        view.startAnimation(animation)
    }


    /** Log Toast */
    fun toast(text: String) {
        Toast.makeText(App.instance, text, Toast.LENGTH_LONG).show()
    }

    /** Log Message */
    fun log(text: String) {
        Log.d(TAG, text)
    }

    fun shareApp(context: Context) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        // The package name is stripped of leading and trailing characters at or below a space
        // before it is appended to the store address.
        val shareBody =
                "https://play.google.com/store/apps/details?id=" + context.packageName.trim({ it <= ' ' })
        share.putExtra(Intent.EXTRA_SUBJECT, SUBJECT)
        share.putExtra(Intent.EXTRA_TEXT, shareBody)
        context.startActivity(Intent.createChooser(share, "Share to"))
    }

    fun support(context: Context) {
        val shareBody = Intent(Intent.ACTION_VIEW)
        // The subject and recipient are passed as mailto query parameters, and the body parameter
        // is left empty.
        shareBody.data = Uri.parse(
                "mailto:?SUBJECT=$SUBJECT&body=&to=$EMAIL"
        )
        context.startActivity(Intent.createChooser(shareBody, "Send mail..."))
    }

    fun rateApp(context: Context) {
        // Tries the store app's market scheme first. If no activity handles it, the same details
        // page opens as a web address. An ActivityNotFoundException from that second attempt
        // propagates to the caller.
        try {
            context.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.packageName)
                    )
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
                    )
            )
        }
    }

    /**
     * Uses the same market-then-web fallback as rateApp, but searches by the publisher name
     * instead.
     */
    fun moreApp(context: Context) {
        try {
            context.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:$PUBLISH_NAME")
                    )
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=$PUBLISH_NAME")
                    )
            )
        }
    }

    /**
     * Uses the same fallback again, for a fixed package id that is not this app's.
     */
    fun linkApp(context: Context) {
        try {
            context.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "market://details?id=com.example.videomaker.videoeditor.slideshow"
                            )
                    )
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.example.videomaker.videoeditor.slideshow"
                            )
                    )
            )
        }
    }

    /**
     * Shows the policy layout full screen. A type of 0 fills it with the policy string and 1 with
     * the about string. Any other value leaves whatever text the layout declares.
     */
    fun policy(context: Context, type: Int) {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.policy)

        val content = dialog.findViewById<TextView>(R.id.content)

        if (type == 0) {
            content.setText(R.string.policy)
        } else if (type == 1) {
            content.setText(R.string.about)
        }

        dialog.findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        // Lets the TextView scroll long text inside the fixed dialog layout.
        content.setMovementMethod(ScrollingMovementMethod())

        dialog.show()
    }

    /**
     * Unlike policy with type 1, this shows a separate about layout, and no close listener is
     * attached here.
     */
    fun about(context: Context) {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_about)
        dialog.show()
    }

    /**
     * Reads the whole asset as text with Kotlin's default UTF-8 reader. Any exception is printed
     * and swallowed, so the result is whatever was read before the failure, or an empty string if
     * the asset cannot be opened. For example, a 2,500-character asset is read as 1024, 1024 and
     * 452 characters, then read returns -1 and the loop ends.
     */
    fun readFileFromAssets(fileName: String): String {
        //Create a InputStream to read the file into
        var inputStream: InputStream? = null
        var data: String = ""
        try {
            inputStream = App.instance.assets.open(fileName)

            //Read the file as UTF-8 text in chunks of 1 K characters
            val reader = inputStream.reader()
            val buffer = CharArray(1024)

            var size = reader.read(buffer)
            while (size > 0) {
                data += String(buffer, 0, size)
                size = reader.read(buffer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            //Close the stream now that you ain't needing it no more
            inputStream?.close()
        }
        return data
    }

    /**
     * Unlike readFileFromAssets, errors propagate to the caller, and the caller owns the returned
     * stream and must close it.
     */
    @Throws(IOException::class)
    fun getFileFromAssets(name: String): InputStream {
        return App.instance.assets.open(name)
    }

    @Throws(IOException::class)
    fun saveFileToSystemStorage(file: File, nameFile: String) {
        // Builds a path in the app's private data area from the data directory and the package
        // name. When the data directory is /data, this gives /data/data/ followed by the package
        // name.
        val savePath =
                Environment.getDataDirectory().toString() + "/data/" + App.instance.packageName

        saveFile(FileInputStream(file), savePath, nameFile)
    }

    @Throws(IOException::class)
    fun saveFileToSystemStorage(fin: InputStream, nameFile: String) {
        val savePath =
                Environment.getDataDirectory().toString() + "/data/" + App.instance.packageName

        saveFile(fin, savePath, nameFile)
    }

    @Throws(IOException::class)
    private fun saveFile(fin: InputStream, savePath: String, nameFile: String) {
        val path: File = File(savePath)

        if (!path.exists()) {
            path.mkdirs()
        }

        // FileOutputStream opened without append truncates any existing file of the same name.
        val fos = FileOutputStream(File(savePath + "/" + nameFile))

        //Copy the stream in chunks of 1 KB
        val buffer = ByteArray(1024)

        try {
            //Read the file into the buffer
            var size = fin.read(buffer)
            // Copies until read returns a negative value. The caller's input stream is closed here.
            while (size > 0) {
                // Writes only the bytes just read, so a final partial chunk (for example 300 of
                // 1024 bytes) is copied without leftover buffer contents.
                fos.write(buffer, 0, size)
                size = fin.read(buffer)
            }
        } finally {
            //Close the stream now that you ain't needing it no more
            fin.close()

            fos.close()
        }
    }

    @Throws(IOException::class)
    fun saveFileToStorage(fin: InputStream, folder: String?, nameFile: String) {
        // Puts the file in a subfolder of ConstantUtils.BASE_FILE, and saveFile creates that
        // folder if it does not exist yet.
        val savePath = ConstantUtils.BASE_FILE + "/" + folder

        saveFile(fin, savePath, nameFile)
    }

    @Throws(IOException::class)
    fun saveFileToStorage(file: File, folder: String?, nameFile: String) {
        val savePath = ConstantUtils.BASE_FILE + "/" + folder

        saveFile(FileInputStream(file), savePath, nameFile)
    }

    @Throws(FileNotFoundException::class)
    fun convertFileToInputStream(file: File): InputStream {
        return FileInputStream(file)
    }

    /**
     * apply writes asynchronously. The new value is visible to getValuePref at once but may not
     * yet be on disk.
     */
    fun savePref(key: String, value: String) {
        App.instance
                .getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply()
    }

    fun savePref(key: String, value: String, isOverride: Boolean) {
        val sharedPreferences: SharedPreferences
        if (!isOverride)
            sharedPreferences = App.instance
                    .getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE)
        else
            sharedPreferences = App.instance
                    .getSharedPreferences(FILE_SETTING, Context.MODE_APPEND)
        sharedPreferences
                .edit()
                .putString(key, value)
                .apply()
    }

    /**
     * Returns an empty string, not null, when the key is absent. The two-argument overload lets
     * callers choose that default.
     */
    fun getValuePref(key: String): String? {
        return App.instance
                .getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE)
                .getString(key, "")
    }

    fun getValuePref(key: String, defaultValue: String): String? {
        return App.instance
                .getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE)
                .getString(key, defaultValue)
    }

    /**
     * Removes every key in the settings file, whichever savePref overload wrote it.
     */
    fun clearPref() {
        App.instance.getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE).edit().clear()
                .apply()
    }

    fun shareFile(context: Context, myFile: String) {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        val imageUri = FileProvider.getUriForFile(context, context.packageName + ".provider", File(myFile))
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        sharingIntent.putExtra(
                Intent.EXTRA_STREAM,
                imageUri
        )
        sharingIntent.type = "*/*"
        context.startActivity(
                Intent.createChooser(
                        sharingIntent,
                        App.instance.getText(R.string.txt_send_to)
                )
        )
    }

    /**
     * Treats duration as milliseconds since the epoch and formats it in UTC, so it reads as
     * elapsed time: 3,725,000 ms gives 01:02:05. HH is the hour of the day, so 25 hours
     * (90,000,000 ms) also shows as 01:00:00.
     */
    fun formatTime(duration: Long): CharSequence {
        var formatter: SimpleDateFormat = SimpleDateFormat("HH:mm:ss")

        val date = Date(duration)

        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    /**
     * With isHour false, only minutes and seconds are shown, so 3,725,000 ms becomes 02:05 and
     * whole hours are dropped.
     */
    fun formatTime(duration: Long, isHour: Boolean): CharSequence {
        var formatter = SimpleDateFormat("HH:mm:ss")
        if (!isHour) {
            formatter = SimpleDateFormat("mm:ss")
        }

        val date = Date(duration)

        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    /**
     * Picks the first divider, largest first, that value reaches. For 1,536 bytes, T, G and M are
     * too large, K matches, and the result is 1.5 KB; 500 falls through to the divider 1 and gives
     * 500 B. Because 1 always matches once value is at least 1, the null result is never returned.
     */
    fun formatSize(value: Long): String? {
        if (value < 1) // just in case
            throw IllegalArgumentException("Invalid file size: $value")
        var dividers: LongArray = longArrayOf(T, G, M, K, 1)
        var units: Array<String> = arrayOf("TB", "GB", "MB", "KB", "B")
        var result: String? = null
        for (i in dividers.indices) { // getting biggest divider

            val divider: Long = dividers.get(i)
            if (value >= divider) {
                result = format(value, divider, units.get(i))
                break
            }
        }
        return result
    }

    /**
     * The pattern keeps at most one decimal and groups thousands. For example, 1,100 / 1024 ≈ 1.07
     * prints as 1.1 KB, and 1,024,000 bytes, which is exactly 1000 KB, prints as 1,000 KB. With
     * the divider 1, the byte count is used as it is.
     */
    private fun format(value: Long, divider: Long, unit: String): String {
        val result: Double = if (divider > 1) value.toDouble() / divider.toDouble() else value.toDouble()
        return DecimalFormat("#,##0.#").format(result).toString() + " " + unit
    }

}
