/*
 * Drives MainActivity's tab bar and back button. For each tab it checks that tapping it places
 * that tab's fragment directly in ln_main. It also checks that only the selected tab shows its
 * active icon, comparing the resource each drawable was created from. The ad helper's private
 * click counter is then read by reflection. A separate test covers the two-press exit.
 */
package com.priberio.recorder

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.priberio.recorder.view.fragment.EditorFrg
import com.priberio.recorder.view.fragment.PhotoFrg
import com.priberio.recorder.view.fragment.SettingFrg
import com.priberio.recorder.view.fragment.VideoFrg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTabsTest : AppTest() {
    // tab, its fragment, its icon when idle, its icon when active
    private val tabs = listOf(
        listOf(R.id.iv_photo, PhotoFrg::class.java, R.drawable.ic_photo, R.drawable.ic_photo_active),
        listOf(R.id.iv_editor, EditorFrg::class.java, R.drawable.ic_edit, R.drawable.ic_edit_actived),
        listOf(R.id.iv_setting, SettingFrg::class.java, R.drawable.ic_setting_recorder, R.drawable.ic_setting_actived),
        listOf(R.id.iv_video, VideoFrg::class.java, R.drawable.ic_video, R.drawable.ic_video_actived))

    @Test
    fun eachTabFillsMainAndOnlyItsIconShowsActive() {
        // the video rows reuse the id iv_photo: the tab icon must still be the one found
        folder("video").file("clip.mp4", 10, 1000)
        // Opened after the clip is written, so the video list has one row to load at startup.
        val main = openMain()
        // The video list loads on a worker thread. This waits until its single row is laid out, so
        // the tab lookups below run with that row present.
        until { main.findViewById<RecyclerView>(R.id.rv_video).childCount == 1 }
        for (tab in tabs) {
            // The rows are List<Any>, so the id is cast back to Int. tap also idles the main
            // looper, so the fragment transaction has run before the lookup below.
            main.tap(tab[0] as Int)
            val fragment = main.supportFragmentManager.findFragmentById(R.id.ln_main)!!
            assertSame(tab[1], fragment.javaClass)
            // The fragment's root view must be a direct child of ln_main, not nested in another
            // container.
            assertSame(main.findViewById(R.id.ln_main), fragment.requireView().parent)
            for (other in tabs) {
                val icon = main.findViewById<ImageView>(other[0] as Int)
                // createdFromResId is the resource Robolectric loaded the drawable from. For
                // example, after tapping iv_editor only that icon may be ic_edit_actived, and the
                // other three must show ic_photo, ic_setting_recorder and ic_video.
                assertEquals(if (other === tab) other[3] else other[2], shadowOf(icon.drawable).createdFromResId)
            }
        }
        // the first tab and these four switches each count toward the interstitial
        assertEquals(5, App.adMob!!.javaClass.getDeclaredField("numClicked").apply { isAccessible = true }.get(App.adMob))
    }

    @Test
    fun backTwiceSendsTheTaskBackAfterTheToast() {
        val main = openMain()
        // The first press only shows the exit toast and keeps the task in front.
        main.onBackPressed()
        assertEquals(main.getString(R.string.txt_press_back_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        // The second press moves the task to the back rather than finishing the activity.
        main.onBackPressed()
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }
}
