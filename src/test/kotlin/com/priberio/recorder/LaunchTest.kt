/*
 * Checks the app's launch path. The application object must already have created its notification
 * channel and its ad and storage holders. The splash activity then shows an intro dialog on a
 * first start and goes straight to MainActivity after that. The second launch depends on what the
 * first run's intro recorded, so the steps must run in this order.
 */
package com.priberio.recorder

import android.app.NotificationManager
import android.widget.ImageView
import com.priberio.recorder.view.activity.FplashAct
import com.priberio.recorder.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    @Test
    fun firstStartShowsIntroAndLaterStartsGoStraightToMain() {
        val manager = App.instance.getSystemService(NotificationManager::class.java)
        // Robolectric creates App before the test body runs, so its startup work is already done
        // here.
        assertNotNull(manager.getNotificationChannel("TEST_CHANNEL"))
        assertNotNull(App.adMob)
        assertNotNull(App.storageCommon)

        // setup() drives the activity through create, start and resume, so the intro dialog is
        // already showing when it returns, and getLatestDialog finds it.
        val splash = Robolectric.buildActivity(FplashAct::class.java).setup().get()
        val intro = ShadowDialog.getLatestDialog()
        assertTrue(intro.isShowing)
        val next = intro.findViewById<ImageView>(R.id.btnNext)
        // The first two taps page through the intro while the splash stays up.
        next.performClick()
        next.performClick()
        assertFalse(splash.isFinishing)
        // The third tap is the one that ends the intro. The dialog closes, the splash finishes and
        // MainActivity is started.
        next.performClick()
        assertTrue(splash.isFinishing)
        assertFalse(intro.isShowing)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // A second launch in the same test finishes during setup and starts MainActivity without
        // waiting on any tap.
        val again = Robolectric.buildActivity(FplashAct::class.java).setup().get()
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
