package com.priberio.recorder

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberio.recorder.event.OnActionVideo
import com.priberio.recorder.model.Media
import com.priberio.recorder.presenter.VideoPresenter
import com.priberio.recorder.utils.CommonUtils
import com.priberio.recorder.view.activity.EditActivity
import com.priberio.recorder.view.dialog.RenameDialog
import com.priberio.recorder.view.event.OnActionCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoListTest : AppTest() {
    private fun RecyclerView.rows() = (0 until childCount).map { i ->
        listOf(R.id.tv_name, R.id.tv_duration, R.id.tv_size).map { getChildAt(i).findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun videoTabListsSortsAndReloadsTheVideos() {
        val dir = folder("video")
        dir.file("old.mp4", 1024, 65_000, modified = 1_000_000)
        dir.file("new.mp4", 1536, 3_725_000, modified = 2_000_000)
        dir.file("no duration.mp4", 2048)
        dir.file("empty.mp4", 0, 5_000)
        val main = openMain()
        var list = main.findViewById<RecyclerView>(R.id.rv_video)
        until { list.childCount == 2 }
        assertEquals(setOf(listOf("old", "00:01:05", "1 KB"), listOf("new", "01:02:05", "1.5 KB")), list.rows().toSet())

        // back to the tab, which shows the rows it keeps, then both sort orders
        main.tap(R.id.iv_photo)
        main.tap(R.id.iv_video)
        list = main.findViewById(R.id.rv_video)
        main.tap(R.id.iv_sort)
        menu(0)
        assertEquals(listOf("old", "new"), list.rows().map { it[0] })
        main.tap(R.id.iv_sort)
        menu(1)
        assertEquals(listOf("new", "old"), list.rows().map { it[0] })

        dir.file("third.mp4", 3000, 1_000)
        main.sendBroadcast(Intent("android.hardware.action.NEW_VIDEO"))
        until { list.adapter!!.itemCount == 3 }
        dir.file("fourth.mp4", 3000, 1_000)
        pull(main.findViewById(R.id.refesh_layout))
        until { list.adapter!!.itemCount == 4 }
        // the loader hands its list over to the screen, even an empty one
        dir.listFiles()!!.forEach { it.delete() }
        pull(main.findViewById(R.id.refesh_layout))
        until { list.childCount == 0 }
    }

    @Test
    fun rowTapAndMenuOpenEditRenameShareAndDeleteTheVideo() {
        val dir = folder("video")
        val clip = dir.file("clip.mp4", 100, 1_000)
        dir.file("other.mp4", 100, 1_000)
        val main = openMain()
        val list = main.findViewById<RecyclerView>(R.id.rv_video)
        until { list.childCount == 2 }
        fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text == name }
        fun started() = shadowOf(main).nextStartedActivity

        row("clip").performClick()
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("video/*", it.type)
            assertHandsOn(clip, it)
        }
        fun rowMenu(name: String, position: Int) {
            row(name).findViewById<View>(R.id.iv_menu_media).performClick()
            menu(position)
        }
        rowMenu("clip", 0)
        started().let {
            assertEquals(EditActivity::class.java.name, it.component!!.className)
            assertEquals(clip.path, it.getStringExtra("img_path"))
        }

        rowMenu("clip", 1)
        val dialog = ShadowDialog.getLatestDialog() as RenameDialog
        val name = dialog.findViewById<EditText>(R.id.edt_new_name)
        assertEquals("clip", name.text.toString())
        name.setText("")
        dialog.findViewById<View>(R.id.bt_change_name).performClick()
        assertEquals(main.getString(R.string.txt_not_empty), name.error)
        assertTrue(dialog.isShowing)
        name.setText("renamed")
        dialog.findViewById<View>(R.id.bt_change_name).performClick()
        idle()
        assertFalse(dialog.isShowing)
        val renamed = File(dir, "renamed.mp4")
        assertEquals(listOf(false, true), listOf(clip.exists(), renamed.exists()))

        rowMenu("renamed", 2)
        started().let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val send = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertHandsOn(renamed, send, send.getParcelableExtra(Intent.EXTRA_STREAM))
        }

        rowMenu("renamed", 3)
        assertFalse(renamed.exists())
        assertEquals(listOf("other"), list.rows().map { it[0] })
    }

    @Test
    fun sizesAndDurationsAreFormattedForTheRows() {
        val utils = CommonUtils.getInstance()
        assertEquals(listOf("1,023 B", "1.5 KB", "1.2 MB", "2 GB"), listOf(1023L, 1536L, 1_310_720L, 2L shl 30).map { utils.formatSize(it) })
        assertThrows(IllegalArgumentException::class.java) { utils.formatSize(0) }
        assertEquals(listOf("01:02:05", "01:00:00"), listOf(3_725_000L, 90_000_000L).map { utils.formatTime(it).toString() })
        assertEquals("02:05", utils.formatTime(3_725_000, false).toString())
    }

    @Test
    fun presenterSkipsFilesWithoutDurationOrBytesAndSortsByDateOrSize() {
        val dir = folder("video")
        dir.file("first.mp4", 200, 1_000, modified = 1_000_000)
        dir.file("second.mp4", 300, 1_000, modified = 2_000_000)
        dir.file("third.mp4", 100, 1_000, modified = 3_000_000)
        dir.file("no duration.mp4", 100)
        dir.file("no bytes.mp4", 0, 1_000)
        var shown = listOf<String>()
        val presenter = VideoPresenter(object : OnActionVideo {
            override fun renameSuccess() {}
            override fun deleteSuccess() {}
            override fun onResultVideoList(videoList: MutableList<Media>) { shown = videoList.map { it.name } }
        })
        presenter.getRecordVideoList()
        until { shown.size == 3 }
        presenter.sortByDate()
        assertEquals(listOf("first", "second", "third"), shown)
        presenter.sortByCapacity()
        assertEquals(listOf("second", "first", "third"), shown)
    }

    @Test
    fun renameDialogRefusesAnEmptyNameAndPassesOnAnyOther() {
        val names = mutableListOf<Any?>()
        val dialog = RenameDialog(RuntimeEnvironment.getApplication())
        dialog.setCurrentName("clip")
        dialog.mCallBack = object : OnActionCallBack {
            override fun callBack(key: String, vararg obj: Any?) { names.add(key); names.addAll(obj) }
        }
        dialog.show()
        val name = dialog.findViewById<EditText>(R.id.edt_new_name)
        name.setText("")
        dialog.findViewById<View>(R.id.bt_change_name).performClick()
        assertEquals(listOf<Any?>(), names)
        name.setText("new clip")
        dialog.findViewById<View>(R.id.bt_change_name).performClick()
        assertEquals(listOf(RenameDialog.KEY_CHANGE_NAME, "new clip"), names)
        assertFalse(dialog.isShowing)
    }
}
