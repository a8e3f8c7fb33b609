/*
 * Walks the photo tab through a full cycle on real files in the app's image folder. A picture is
 * listed, opened, renamed, shared and deleted from its row menu, then the grid reloads on a
 * broadcast and on a pull to refresh. The grid reloads off the main thread, so until waits out
 * each action before checking the grid and the disk. The steps reuse the same files, so their
 * order matters.
 */
package com.priberio.recorder

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoTest : AppTest() {
    @Test
    fun photoTabShowsTheScreenshotsAndActsOnThem() {
        // folder empties the image folder first, so only the files written here are listed.
        val dir = folder("image")
        val shot = dir.file("shot.jpg", 10)
        dir.file("other.jpg", 10)
        val main = openMain()
        main.tap(R.id.iv_photo)
        val grid = main.findViewById<RecyclerView>(R.id.rv_photo)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // Names are read from the laid-out rows and shown without the extension: shot.jpg is
        // listed as shot.
        fun names() = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }.toSet()
        // Rows are looked up again after every reload, because a view found earlier may be rebound
        // to another file.
        fun cell(name: String) = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text == name }
        until { names() == setOf("shot", "other") }

        // Tapping a cell hands the picture to an outside viewer as a content URI, not a file path.
        cell("shot").performClick()
        shadowOf(main).nextStartedActivity.let {
            assertEquals(listOf(Intent.ACTION_VIEW, "image/*"), listOf(it.action, it.type))
            assertHandsOn(shot, it)
        }

        cell("shot").findViewById<View>(R.id.iv_menu_media).performClick()
        // Row menu position 0 renames. Its dialog takes the bare name, and the extension is kept.
        menu(0)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_new_name).setText("renamed")
        dialog.findViewById<View>(R.id.bt_change_name).performClick()
        until { names() == setOf("renamed", "other") }
        val renamed = File(dir, "renamed.jpg")
        // The rename happens on disk: shot.jpg is gone and renamed.jpg exists.
        assertEquals(listOf(false, true), listOf(shot.exists(), renamed.exists()))

        cell("renamed").findViewById<View>(R.id.iv_menu_media).performClick()
        // Position 1 shares. It starts a chooser wrapping a send intent whose stream extra carries
        // the content URI.
        menu(1)
        shadowOf(main).nextStartedActivity.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val send = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertHandsOn(renamed, send, send.getParcelableExtra(Intent.EXTRA_STREAM))
        }

        cell("renamed").findViewById<View>(R.id.iv_menu_media).performClick()
        // Position 2 deletes the file from disk and its row from the grid.
        menu(2)
        until { names() == setOf("other") }
        assertFalse(renamed.exists())

        dir.file("new.jpg", 10)
        // This broadcast alone makes the grid reload and pick up new.jpg, with no tap on the
        // screen.
        main.sendBroadcast(Intent("android.hardware.action.NEW_VIDEO"))
        until { names() == setOf("other", "new") }
        dir.file("pulled.jpg", 10)
        // A pull also reloads, picking up a file written after the last load.
        pull(main.findViewById<SwipeRefreshLayout>(R.id.refesh_layout))
        until { names() == setOf("other", "new", "pulled") }
        // Emptying the folder and pulling again shows that a reload removes rows as well as adding
        // them.
        dir.listFiles()!!.forEach { it.delete() }
        pull(main.findViewById<SwipeRefreshLayout>(R.id.refesh_layout))
        until { names().isEmpty() }
    }
}
