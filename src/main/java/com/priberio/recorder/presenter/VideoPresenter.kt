package com.priberio.recorder.presenter

import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Message
import android.provider.MediaStore
import android.util.Log

import com.priberio.recorder.App
import com.priberio.recorder.event.OnActionVideo
import com.priberio.recorder.model.Media
import com.priberio.recorder.model.Video
import com.priberio.recorder.utils.ConstantUtils

import java.io.File
import java.util.Date

class VideoPresenter constructor(mCallBack: OnActionVideo): BasePresenter<OnActionVideo>(mCallBack) {

    /**
     * Replaced on the main thread by each list the loader hands over, and handed as-is to
     * onResultVideoList. It starts as the shared cache, which a returning VideoFrg shows without a
     * reload, so the sorts reorder those rows.
     */
    private var videoList: MutableList<Media> = App.storageCommon.mListVideo
    private val REQUEST_UPDATE_VIDEO_LIST = 1001

    fun getRecordVideoList() {
        Thread { executeLoadVideoList() }.start()
    }

    private fun executeLoadVideoList() {
        // A new list on every load, so repeated loads don't add the same files twice and the shown
        // list is never changed off the main thread.
        val loadedList = mutableListOf<Media>()
        val videoPath = ConstantUtils.BASE_FILE + "/video"
        val file = File(videoPath)
        Log.v("path", file.absolutePath)
        // Creates the folder on first use. listFiles can still return null, which is why it is
        // checked below.
        if (!file.exists()) {
            file.mkdir()
        }
        val listFile = file.listFiles()

        if (listFile != null){
            // Reverses the order that listFiles returned.
            listFile.reverse()
            for (i in listFile.indices) {
                val bitmap = ThumbnailUtils.createVideoThumbnail(
                    listFile[i].path,
                    MediaStore.Images.Thumbnails.MICRO_KIND
                )
                val lastModified = listFile[i].lastModified()
                val date = Date(lastModified)
                val time = getTime(listFile[i].path)
                val size = listFile[i].length()
                // Files with no readable duration or with zero bytes are left out of the list.
                if (time == 0L || size == 0L) continue
                // Keeps the text after the last '/' and strips ".mp4", so "RC 123.mp4" becomes "RC
                // 123".
                val name = listFile[i].path.substring(
                    listFile[i].path.lastIndexOf("/") + 1,
                    listFile[i].path.length
                ).replace(".mp4", "")
                val video =
                    Video(
                        bitmap,
                        time,
                        date.time.toString(),
                        name,
                        listFile[i].path,
                        size,
                        date.time
                    )
                loadedList.add(video)
                // Posts a copy after each added video, so the list grows as files are read.
                updateHandler(REQUEST_UPDATE_VIDEO_LIST, obj = loadedList.toMutableList())
            }
        }
        // The finished list, even an empty one, so rows of files now gone leave the screen.
        updateHandler(REQUEST_UPDATE_VIDEO_LIST, obj = loadedList)
    }

    /**
     * Returns the duration in milliseconds. Any failure returns 0, which the loader treats as a
     * file to skip.
     */
    private fun getTime(path: String): Long {
        val retriever =
            MediaMetadataRetriever()
        try {
            retriever.setDataSource(App.instance, Uri.fromFile(File(path)))
            val duration: Long =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            retriever.release()
            return duration
        } catch (ex: Exception) {
            retriever.release()
        }
        return 0
    }


    /**
     * The new name excludes the extension; ".mp4" is appended and the file stays in the video
     * folder.
     */
    fun renameVideo(video: Video, newName: String) {
        val newFile = File(ConstantUtils.BASE_FILE + "/video/" + newName + ".mp4")
        // The row keeps the new path, so a later Share or Delete acts on the renamed file.
        if (!File(video.path).renameTo(newFile)) return
        video.path = newFile.path
        mCallBack.renameSuccess()
    }

    fun deleteVideo(video: Video) {
        val file: File = File(video.path)
        if (file.exists()) {
            if (file.isFile) {
                file.delete()
            }
        }
        mCallBack.deleteSuccess()
    }

    /**
     * Bubble sort by ascending date. Every entry must be a Video, and an empty list skips both
     * loops.
     */
    fun sortByDate() {
        for (write in 0 until videoList.size - 1) {
            for (sort in 0 until videoList.size - 1) {
                val video1 = videoList.get(sort) as Video
                val video2 = videoList.get(sort + 1) as Video
                if (video1.date > video2.date) {
                    videoList.set(sort, video2)
                    videoList.set(sort + 1, video1)
                }
            }
        }
        mCallBack.onResultVideoList(videoList)
    }

    /**
     * Same bubble sort, but by size, largest first.
     */
    fun sortByCapacity() {
        for (write in 0 until videoList.size - 1) {
            for (sort in 0 until videoList.size - 1) {
                val video1 = videoList.get(sort) as Video
                val video2 = videoList.get(sort + 1) as Video
                if (video1.size < video2.size) {
                    videoList.set(sort, video2)
                    videoList.set(sort + 1, video1)
                }
            }
        }
        mCallBack.onResultVideoList(videoList)
    }

    override fun executeHandler(msg: Message) {
        if (msg.what == REQUEST_UPDATE_VIDEO_LIST) {
            videoList = msg.obj as MutableList<Media>
            mCallBack.onResultVideoList(videoList)
        }
    }

}
