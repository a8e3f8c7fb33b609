package com.priberio.recorder

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.priberio.recorder.utils.ConstantUtils
import com.priberio.recorder.view.activity.FplashAct
import com.priberio.recorder.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

// Shared setup of the screen tests: MainActivity as a returning user reaches it from FplashAct, the app's
// media folders, the main looper, the popup menus.

fun openMain(): MainActivity {
    App.instance.getSharedPreferences("intro", 0).edit().putBoolean("intro", false).commit()
    val splash = Robolectric.buildActivity(FplashAct::class.java).setup().get()
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
}

/** Taps the view with this id in the activity, then runs the main looper. */
fun Activity.tap(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** An emptied folder of the app's media (video or image). */
fun folder(name: String) = File(ConstantUtils.BASE_FILE, name).apply { deleteRecursively(); mkdirs() }

/** A file of that many bytes; a duration, when given, is what MediaMetadataRetriever answers for it. */
fun File.file(name: String, bytes: Int, durationMs: Long? = null, modified: Long = 0) = File(this, name).apply {
    writeBytes(ByteArray(bytes))
    if (modified > 0) setLastModified(modified)
    if (durationMs != null) ShadowMediaMetadataRetriever.addMetadata(
        DataSource.toDataSource(App.instance, Uri.fromFile(this)),
        MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
}

/** The file leaves the app as a content: URI of its FileProvider that the receiver may read, naming the file and its size. */
fun assertHandsOn(file: File, intent: Intent, uri: Uri? = intent.data) {
    assertEquals("content", uri!!.scheme)
    assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    App.instance.contentResolver.query(uri, null, null, null, null)!!.use {
        it.moveToFirst()
        assertEquals(listOf(file.name, file.length()), listOf(it.getString(0), it.getLong(1)))
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the app's worker threads have delivered what check waits for. */
fun until(ms: Long = 3000, check: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        idle()
        if (check()) return
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(10)
    }
}

/** Taps the row at this position of the popup menu last shown. */
fun menu(position: Int) {
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    (popup.contentView as ViewGroup).getChildAt(position).performClick()
    idle()
}

/**
 * A pull to refresh as it ends: SwipeRefreshLayout calls the listener the screen gave it once its spinner has
 * settled, an animation end that Robolectric's view animations never report; then the screen's delay runs out.
 */
fun pull(layout: SwipeRefreshLayout) {
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
}
