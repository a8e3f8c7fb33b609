package com.priberio.recorder

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberio.recorder.utils.SettingUtils
import com.priberio.recorder.view.activity.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    private val settings = SettingUtils.getInstance()

    private fun openSettings() = openMain().apply { tap(R.id.iv_setting) }

    /** Taps the row, then the item of the list dialog it opens that reads label. */
    private fun MainActivity.pick(row: Int, label: String): List<String> {
        tap(row)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.rc_setting)
        val items = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        items.first { it.text == label }.performClick()
        assertFalse(dialog.isShowing)
        return items.map { it.text.toString() }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun settingsShowTheStoredValuesAndStoreWhatIsPicked() {
        val main = openSettings()
        assertEquals(listOf("1280 x 720", "720 P", "30 FPS", "3 Seconds"),
            listOf(R.id.tv_resolution, R.id.tv_quality, R.id.tv_speed_record, R.id.tv_count_down_value).map { main.text(it) })

        assertEquals(listOf("1920x1080", "1280x720", "854x480", "640x360"), main.pick(R.id.ln_resolution, "854x480"))
        assertArrayEquals(intArrayOf(854, 480), settings.getResolution())
        assertEquals("854 x 480", main.text(R.id.tv_resolution))
        assertEquals(listOf("2160P", "1080P", "720P", "480P", "360P"), main.pick(R.id.ln_quality, "1080P"))
        assertEquals(9_000_000, settings.getQuality())
        assertEquals("1080 P", main.text(R.id.tv_quality))
        assertEquals(listOf("30FPS", "60FPS"), main.pick(R.id.ln_record_speed, "60FPS"))
        assertEquals(60, settings.getRecordSpeed())
        assertEquals("60 FPS", main.text(R.id.tv_speed_record))
        assertEquals(listOf("3", "5", "10", "20"), main.pick(R.id.ln_countdown_value, "10"))
        assertEquals(10, settings.getCountDownValue())
        assertEquals("10 Seconds", main.text(R.id.tv_count_down_value))

        // each row, then its switch, flips its setting, and the switch shows the stored value
        for ((row, switch, stored) in listOf(
            Triple(R.id.ln_record_sound, R.id.sw_sound, settings::isSound),
            Triple(R.id.ln_camera, R.id.sw_camera, settings::isCamera),
            Triple(R.id.ln_record_time, R.id.sw_record_time, settings::isRecordTime),
            Triple(R.id.ln_countdown_before_start, R.id.sw_count_down, settings::isCountDownBeforeStart))) {
            val before = stored()
            assertEquals(before, main.findViewById<Switch>(switch).isChecked)
            for ((tapped, expected) in listOf(row to !before, switch to before)) {
                main.tap(tapped)
                assertEquals(expected, stored())
                assertEquals(expected, main.findViewById<Switch>(switch).isChecked)
            }
        }
    }

    @Test
    fun introPolicyAboutAndTheStoreAndShareRows() {
        val main = openSettings()
        // the intro steps through its three pictures each time it opens
        repeat(2) {
            main.tap(R.id.ln_intro)
            val intro = ShadowDialog.getLatestDialog()
            val picture = intro.findViewById<ImageView>(R.id.imgIntro)
            for (n in listOf(1, 2, 3, 3)) {
                assertTrue(picture.getTag(R.id.glide_custom_view_target_tag).toString().contains("intro$n.jpg"))
                intro.findViewById<View>(R.id.btnNext).performClick()
            }
            intro.dismiss()
        }
        for ((row, text) in listOf(R.id.ln_policy to R.string.policy, R.id.ln_about to R.string.about)) {
            main.tap(row)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(main.getString(text), dialog.findViewById<TextView>(R.id.content).text.toString())
            dialog.findViewById<View>(R.id.close).performClick()
            assertFalse(dialog.isShowing)
        }

        main.tap(R.id.ln_rate_app)
        assertEquals(Uri.parse("market://details?id=com.priberio.recorder"), shadowOf(main).nextStartedActivity.data)
        main.tap(R.id.ln_more_app)
        assertEquals(Uri.parse("market://search?q=pub:Example Apps"), shadowOf(main).nextStartedActivity.data)
        main.tap(R.id.ln_share_app)
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.priberio.recorder", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun settingsDefaultWhenNothingIsStored() {
        assertArrayEquals(intArrayOf(1280, 720), settings.getResolution())
        assertEquals(listOf(6_000_000, 30, 3), listOf(settings.getQuality(), settings.getRecordSpeed(), settings.getCountDownValue()))
        assertEquals(listOf(true, false, true, true, false),
            listOf(settings.isSound(), settings.isCamera(), settings.isRecordTime(), settings.isCountDownBeforeStart(), settings.isHorizontal()))
    }

    @Test
    fun qualityLabelsPairWithBitRatesAndAnUnknownBitRateShowsTheLast() {
        val main = openSettings()
        for ((label, bitRate) in listOf("2160P" to 51_000_000, "1080P" to 9_000_000, "720P" to 6_000_000, "480P" to 2_000_000, "360P" to 1_000_000)) {
            main.pick(R.id.ln_quality, label)
            assertEquals(bitRate, settings.getQuality())
            assertEquals(label.replace("P", " P"), main.text(R.id.tv_quality))
        }
        settings.setQuality(4_000_000)
        main.tap(R.id.iv_video)
        main.tap(R.id.iv_setting)
        assertEquals("360 P", main.text(R.id.tv_quality))
    }

    @Test
    fun rateFallsBackToTheWebStoreWhenNoStoreAppIsThere() {
        val main = openSettings()
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.priberio.recorder"))
        shadowOf(main.application).checkActivities(true)
        shadowOf(main.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        main.tap(R.id.ln_rate_app)
        assertEquals(web.data, shadowOf(main).nextStartedActivity.data)
    }
}
