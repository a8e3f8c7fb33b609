/*
 * Reads the image folder's files as Photo entries on a background thread, and renames or deletes
 * single files on the calling thread. A load posts list snapshots through updateHandler.
 * executeHandler, back on the handler's thread, stores each snapshot in imageList and passes it to
 * onResultPhoto. Rename and delete call the callback directly.
 */
package com.priberio.recorder.presenter

import android.os.Message
import com.priberio.recorder.event.OnActionPhoto
import com.priberio.recorder.model.Media
import com.priberio.recorder.model.Photo
import com.priberio.recorder.utils.ConstantUtils
import java.io.File
import java.util.Date

class PhotoPresenter(mCallBack: OnActionPhoto) : BasePresenter<OnActionPhoto>(mCallBack) {
    /**
     * The only message code that executeHandler acts on.
     */
    private val REQUEST_UPDATE_PHOTO_LIST = 1002

    /**
     * executeHandler replaces this with each posted list instead of editing it.
     */
    var imageList: MutableList<Media> = mutableListOf()

    fun getScreenShotList() {
        // Every call starts its own thread, so two calls can load at the same time.
        val loadPhotoList = Thread(Runnable {
            executeLoadPhoto()
        })
        loadPhotoList.start()
    }

    private fun executeLoadPhoto() {
        // A new list on every load, so the shown list is never changed off the main thread.
        val loadedList = mutableListOf<Media>()
        val imageDir = "${ConstantUtils.BASE_FILE}/image"
        val directory = File(imageDir)
        // mkdir creates only the last folder, so BASE_FILE must already exist; if it does not,
        // listFiles below returns null.
        if (!directory.exists()) {
            directory.mkdir()
        }
        val files = directory.listFiles()
        if (files != null) {
            // listFiles promises no order, so this just reverses whatever order the file system
            // gave.
            if (files.size > 1) {
                files.reverse()
            }
            var i = 0
            val length = files.size
            while (i < length) {
                val date = Date(files[i].lastModified())
                val size = files[i].length()
                // The text after the last slash is taken, then ".jpg" is removed:
                // base/image/shot1.jpg gives shot1.
                var name = files[i].path.substring((files[i].path.lastIndexOf("/") + 1), (files[i].path.length))
                name = name.replace(".jpg", "")

                // The id is the last-modified time in milliseconds as text, so files with equal
                // timestamps get equal ids.
                val photo = Photo(
                    date.time.toString(),
                    name,
                    files[i].path, size, date.time
                )
                loadedList.add(photo)
                // A copy is sent once per file, so onResultPhoto fires repeatedly as the list grows.
                this.updateHandler(REQUEST_UPDATE_PHOTO_LIST, obj = loadedList.toMutableList())
                i++
            }
        }
        // The finished list, even an empty one, so cells of files now gone leave the screen.
        this.updateHandler(REQUEST_UPDATE_PHOTO_LIST, obj = loadedList)
    }

    /**
     * newName has no extension: ".jpg" is appended, and the file stays in the image folder. Only a
     * true result from renameTo triggers renameSuccess; a false one reports nothing.
     */
    fun renameImage(photo: Photo, newName: String) {
        val imageDir = "${ConstantUtils.BASE_FILE}/image"
        val filePath = photo.path
        val file = File(filePath)
        val newFile = File("$imageDir/$newName.jpg")
        if (file.renameTo(newFile)) mCallBack.renameSuccess()
    }

    /**
     * deleteSuccess fires even when the path is missing, is a folder, or delete returns false.
     */
    fun deleteImage(photo: Photo) {
        val filePath = photo.path
        val file = File(filePath)
        if (file.exists() && file.isFile) {
            file.delete()
        }
        mCallBack.deleteSuccess()
    }


    /**
     * Runs on the handler's thread. obj is the list built in executeLoadPhoto, cast without
     * checking.
     */
    override fun executeHandler(msg: Message) {
        when (msg.what) {
            REQUEST_UPDATE_PHOTO_LIST -> {
                imageList = msg.obj as MutableList<Media>
                mCallBack.onResultPhoto(imageList)
            }
        }
    }

}
