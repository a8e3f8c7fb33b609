/*
 * Saves one frame from an ImageReader as a JPEG under ConstantUtils.BASE_FILE plus "/image/" and
 * reports its path through mCallback under KEY_SCREEN_SHOT. After a successful save, isSaved makes
 * every later frame return at once. On an exception the callback gets null instead of a path. The
 * finally block closes the stream, recycles the bitmap and closes the image, so the reader's
 * buffer is released each time.
 */
package com.priberio.recorder.view.event

import android.graphics.Bitmap
import android.media.Image
import android.media.ImageReader
import android.util.Log
import com.priberio.recorder.utils.ConstantUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageAvailableListener(private val mWidth: Int, private val mHeight: Int) : ImageReader.OnImageAvailableListener {
    private var isSaved = false
    lateinit var mCallback: OnActionCallBack

    override fun onImageAvailable(reader: ImageReader?) {
        if (isSaved) return

        Log.e("ScreenCapture", "onImageAvailable")
        var fos: FileOutputStream? = null
        var bitmap: Bitmap? = null
        var image: Image? = null
        try {
            // acquireLatestImage skips older queued frames. If it returns null, nothing is saved
            // and no callback runs.
            image = reader!!.acquireLatestImage()
            if (image != null) {
                val planes = image.planes
                val buffer = planes[0].buffer
                val pixelStride = planes[0].pixelStride
                val rowStride = planes[0].rowStride
                // For example, width 1080, pixelStride 4 and rowStride 4352 give rowPadding 32.
                // The bitmap is then 1088 pixels wide, so each buffer row fills one bitmap row
                // exactly.
                val rowPadding = rowStride - pixelStride * mWidth

                // create bitmap
                bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride,
                    mHeight, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(buffer)


                val mBaseFile = File(ConstantUtils.BASE_FILE + "/image/")
                if (!mBaseFile.exists()) {
                    mBaseFile.mkdir()
                }

                val mPath = ConstantUtils.BASE_FILE + "/image/" + System.currentTimeMillis() + ".jpg"
                fos = FileOutputStream(mPath)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                // The flag is set only after compress returns, so a failed write leaves later
                // frames free to try again.
                isSaved = true


                mCallback.callBack(KEY_SCREEN_SHOT, mPath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mCallback.callBack(KEY_SCREEN_SHOT, null)
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (ioe: IOException) {
                    ioe.printStackTrace()
                }

            }
            if (bitmap != null) {
                bitmap.recycle()
            }
            if (image != null) {
                image.close()
            }
        }
    }

    companion object {

        val KEY_SCREEN_SHOT = "KEY_SCREEN_SHOT"

    }
}
