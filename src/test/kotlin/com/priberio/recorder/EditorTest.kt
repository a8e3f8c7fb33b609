/*
 * Robolectric tests of the editor tab and the edit screen, run against the app's real activities
 * and fragments. MainActivity is opened on its editor tab, and the system picker is imitated by
 * answering its started-for-result intent with a content Uri that the Media provider below maps
 * back to a file path. EditActivity is built directly on a file, and its menu-strip tools are
 * opened by clicking adapter positions. After each tool, the test checks the files written under
 * the app's cache and video folders and the working video that the next tool receives.
 */
package com.priberio.recorder

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.daasuu.epf.EPlayerView
import com.priberio.recorder.utils.ConstantUtils
import com.priberio.recorder.utils.OptiUtils
import com.priberio.recorder.view.activity.EditActivity
import com.priberio.recorder.view.activity.MainActivity
import com.priberio.recorder.view.dialog.GIFDialog
import com.priberio.recorder.view.fragment.FilterFragment
import com.priberio.recorder.view.fragment.MainMenuFrg
import com.priberio.recorder.view.fragment.TranscoderFrg
import com.priberio.recorder.view.fragment.TrimVideoFrg
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The editor tab, the edit screen and its tools. */
class EditorTest : AppTest() {
    /** The picker's Uris resolve to a file path through the DATA column, as MediaStore's do. */
    class Media : ContentProvider() {
        /**
         * Registered under the authority "media.test" by editorTab, which must happen before pick
         * sends any Uri for that authority.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(uri.path)) }
        /**
         * Every Uri reports "video/mp4", including the file picked for the audio tool.
         */
        override fun getType(uri: Uri) = "video/mp4"
        /**
         * Writes are not supported: insert returns no Uri and delete and update report 0 rows
         * changed.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Files go under BASE_FILE/video, which AppTest keeps the same across tests, so each test uses
     * its own file name.
     */
    private fun video(name: String, real: Boolean = false): File {
        val file = File(File(ConstantUtils.BASE_FILE, "video").apply { mkdirs() }, name)
        // With real set, ffmpeg's lavfi testsrc writes a 1-second 320x240 clip at 10 fps; -y
        // overwrites a file left by an earlier run.
        if (real) {
            val ffmpeg = ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=10",
                "-pix_fmt", "yuv420p", file.path).redirectErrorStream(true).start()
            // Draining the merged stdout and stderr keeps ffmpeg from blocking on a full pipe
            // before waitFor returns.
            ffmpeg.inputStream.readBytes()
            // A nonzero exit fails the test here rather than later on a missing or broken clip.
            assertEquals(0, ffmpeg.waitFor())
        } else file.writeBytes(ByteArray(4096) { it.toByte() })
        return file
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and menu strip
     * already exist when this returns.
     */
    private fun editOn(file: File, gallery: Boolean = false): ActivityController<EditActivity> =
        Robolectric.buildActivity(EditActivity::class.java, Intent(App.instance, EditActivity::class.java)
            .putExtra("img_path", file.path).putExtra("video_gallery", gallery)).setup()

    private fun editorTab(): MainActivity {
        Robolectric.setupContentProvider(Media::class.java, "media.test")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The editor tab holds the btn_edit and btn_toGIF buttons that the tests click next.
        main.findViewById<View>(R.id.iv_editor).performClick()
        idle()
        return main
    }

    /** Answers the picker the fragment opened with the file, as the system picker would. */
    private fun pick(activity: Activity, file: File, type: String) {
        // Fails with a null error if the last click started no activity for a result.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertTrue(request.intent.type!!.startsWith(type))
        // The Uri is the authority followed by the absolute file path, which Media turns back into
        // that same path.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://media.test" + file.path)))
    }

    private fun tool(activity: EditActivity, position: Int): Fragment? {
        val strip = activity.findViewById<RecyclerView>(R.id.rv_menu)
        // Without a measure and a 4000x300 layout the RecyclerView binds no view holders, and the
        // lookup below would return null and throw.
        strip.measure(0, 0)
        strip.layout(0, 0, 4000, 300)
        strip.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        // Returns null when the click leaves no fragment in the container.
        return activity.supportFragmentManager.findFragmentById(R.id.layout_container)
    }

    /** The working video, as the Filter tool receives it; its cancel returns to the menu. */
    private fun workingVideo(activity: EditActivity): String? {
        // Position 1 is the Filter tool; its "type_filter" argument holds the path of the current
        // working video.
        val filter = tool(activity, 1) as FilterFragment
        filter.requireView().findViewById<View>(R.id.btCancel).performClick()
        idle()
        // The cancel must bring back MainMenuFrg, so that the next tool call starts from the menu.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.layout_container) is MainMenuFrg)
        return filter.requireArguments().getString("type_filter")
    }

    private fun clickText(root: View, text: String) {
        // A depth-first search for the first TextView whose text matches exactly; Buttons match
        // too, since they are TextViews.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Throws if no view shows the text.
        find(root)!!.performClick()
    }

    @Test
    fun editPicksAVideoAndOpensTheEditScreenOnIt() {
        val main = editorTab()
        val picked = video("picked.mp4")
        main.findViewById<View>(R.id.btn_edit).performClick()
        pick(main, picked, "video/")
        // The picked content Uri has already been resolved to a plain file path in the img_path
        // extra.
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(EditActivity::class.java.name, edit.component!!.className)
        assertEquals(picked.path, edit.getStringExtra("img_path"))
        // Picking from the tab marks the video as coming from the gallery.
        assertTrue(edit.getBooleanExtra("video_gallery", false))
    }

    @Test
    fun toGifConvertsThePickedVideoThroughFfmpegAndSharesIt() {
        val main = editorTab()
        main.findViewById<View>(R.id.btn_toGIF).performClick()
        pick(main, video("gif.mp4", real = true), "video/")
        // The dialog is found by its tag once the ffmpeg conversion is done.
        until(30000) { main.supportFragmentManager.findFragmentByTag(GIFDialog.TAG) != null }
        val gif = GIFDialog.file
        assertEquals(File(OptiUtils.getOutputPath() + "images"), gif.parentFile)
        // The first four bytes of a GIF file are "GIF8".
        assertEquals("GIF8", String(gif.readBytes().copyOf(4)))
        // VideoToGIF's command: 500 px wide, at most 5 s at 10 fps
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-count_frames",
            "-show_entries", "stream=width,nb_read_frames", "-of", "csv=p=0", gif.path).start()
        // 500 is the width in pixels; 10 frames follow from the 1-second source at 10 fps, well
        // under the 5-second limit.
        assertEquals("500,10", String(probe.inputStream.readBytes()).trim())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The share is wrapped in a chooser, so the real intent sits in EXTRA_INTENT.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/gif", share.type)
        assertHandsOn(gif, share, share.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun toGifOfAFileFfmpegCannotReadClosesTheLoadingDialog() {
        val main = editorTab()
        main.findViewById<View>(R.id.btn_toGIF).performClick()
        pick(main, video("broken.mp4"), "video/")
        // The loading dialog shows as soon as the file is picked, before ffmpeg fails on the fake
        // bytes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        until(30000) { !ShadowDialog.getLatestDialog().isShowing }
        // A failed conversion closes the dialog without adding a GIFDialog.
        assertTrue(main.supportFragmentManager.findFragmentByTag(GIFDialog.TAG) == null)
    }

    @Test
    fun editScreenPlaysTheVideoAndDoneWritesItToItsOutputFile() {
        val source = video("clip.mp4")
        val controller = editOn(source, gallery = true)
        val activity = controller.get()
        assertTrue(activity.findViewById<FrameLayout>(R.id.filterView).getChildAt(0) is EPlayerView)
        val trim = tool(activity, 0) as TrimVideoFrg
        // Pausing removes the player from filterView.
        controller.pause()
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.filterView).childCount)
        // A tool's file that arrives while the screen is away plays once it is back, in one view
        controller.stop()
        // The result arrives while the activity is stopped.
        trim.getResult(Uri.fromFile(source))
        controller.restart().resume()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.layout_container) is MainMenuFrg)
        // Exactly one view means that resuming did not stack a second player on the one queued by
        // the result.
        assertEquals(1, activity.findViewById<FrameLayout>(R.id.filterView).childCount)
        // Takes the folder's file names before Done, so the new output can be found as the one
        // name that was not there.
        val before = File(ConstantUtils.BASE_FILE, "video").list()!!.toSet()
        activity.findViewById<View>(R.id.btnDone).performClick()
        // Done is over once the activity broadcasts NEW_VIDEO for the written file.
        until(30000) { shadowOf(activity).broadcastIntents.any { it.action == "android.hardware.action.NEW_VIDEO" } }
        assertTrue(activity.isFinishing)
        val written = File(ConstantUtils.BASE_FILE, "video").listFiles()!!.single { it.name !in before }
        assertTrue(written.name.endsWith("videoEditor.mp4"))
        // The output is a byte-for-byte copy of the fake source.
        assertArrayEquals(source.readBytes(), written.readBytes())

        val other = editOn(video("back.mp4")).get()
        other.findViewById<ImageView>(R.id.btnBack).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun aToolThatCannotWriteItsFileClosesItsDialog() {
        val activity = editOn(video("nowhere.mp4")).get()
        // A plain empty file named cache takes the place of the folder, so no tool can create its
        // cache directory.
        val cache = File(ConstantUtils.BASE_FILE, "cache").apply { deleteRecursively(); writeText("") }
        try {
            // Position 0 is Trim; its Save button is found by its text.
            val trim = tool(activity, 0)!!
            clickText(trim.requireView(), "Save")
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            until(30000) { !ShadowDialog.getLatestDialog().isShowing }
            clickText(trim.requireView(), "Cancel")
            idle()
            // Position 2 opens TranscoderFrg, whose Save fails in createTempFile. Its catch closes
            // the loading dialog and shows the toast checked below.
            tool(activity, 2)!!.requireView().findViewById<Button>(R.id.btSave).performClick()
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals("Failed to create temporary file.", ShadowToast.getTextOfLatestToast())
        } finally {
            // BASE_FILE keeps the same folder across tests, so leaving the plain file there would
            // break the cache folder for later tests.
            cache.delete()
        }
    }

    @Test
    fun eachToolOfTheMenuStripWorksOnTheWorkingVideo() {
        val source = video("tools.mp4")
        val activity = editOn(source).get()
        val strip = activity.findViewById<RecyclerView>(R.id.rv_menu)
        // Six tools, at positions 0 to 5.
        assertEquals(6, strip.adapter!!.itemCount)

        // Trim writes a clip that becomes the working video, which the next tool receives
        val trim = tool(activity, 0) as TrimVideoFrg
        clickText(trim.requireView(), "Save")
        until(30000) { activity.supportFragmentManager.findFragmentById(R.id.layout_container) is MainMenuFrg }
        // Exactly one trimmed_ file must exist; single throws otherwise.
        val trimmed = File(ConstantUtils.BASE_FILE, "cache").listFiles()!!.single { it.name.startsWith("trimmed_") }
        assertArrayEquals(source.readBytes(), trimmed.readBytes())
        assertEquals(trimmed.path, workingVideo(activity))
        val filter = tool(activity, 1) as FilterFragment

        // Filter: no filter saves nothing and says so; a chosen filter writes the new working video
        filter.requireView().findViewById<View>(R.id.btSave).performClick()
        assertEquals("Not use filter", ShadowToast.getTextOfLatestToast())
        // The filter tool always writes to this one fixed name.
        val filtered = File(activity.getExternalFilesDir(null), "cache/video_luuditmemay")
        assertFalse(filtered.exists())
        fun saveFilter(fragment: FilterFragment, position: Int) {
            val filters = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            filters.measure(0, 0)
            filters.layout(0, 0, 4000, 300)
            // Choosing a filter happens through a click on its item, which needs the same layout
            // step that tool uses.
            filters.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
            fragment.requireView().findViewById<View>(R.id.btSave).performClick()
            until(30000) { activity.supportFragmentManager.findFragmentById(R.id.layout_container) is MainMenuFrg }
        }
        saveFilter(filter, 2)
        assertArrayEquals(source.readBytes(), filtered.readBytes())
        // A second filter, now on the filtered video itself, keeps the working video whole
        saveFilter(tool(activity, 1) as FilterFragment, 3)
        // Filtering the filtered file in place still leaves the source's bytes.
        assertArrayEquals(source.readBytes(), filtered.readBytes())
        // Opening tool 2 puts this TranscoderFrg into the container, and the next statement reads
        // it back from there.
        assertEquals(filtered.path, (tool(activity, 2) as TranscoderFrg).requireArguments().getString("file_path"))

        // Speed offers only its speeds, and its cancel returns to the menu. Robolectric's media
        // extractor finds no tracks, so the transcoder finishes at once with nothing to encode
        val speed = activity.supportFragmentManager.findFragmentById(R.id.layout_container) as TranscoderFrg
        assertEquals(View.VISIBLE, speed.requireView().findViewById<View>(R.id.LLspeed).visibility)
        // Tool 2 passes type 1, so only the speed row shows.
        assertEquals(View.GONE, speed.requireView().findViewById<View>(R.id.LLrotate).visibility)
        speed.requireView().findViewById<Button>(R.id.btCancel).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.layout_container) is MainMenuFrg)
        val faster = tool(activity, 2) as TranscoderFrg
        // This selects 2x, which transcode reads as speed 2.0.
        faster.requireView().findViewById<View>(R.id.speed_2x).performClick()
        faster.requireView().findViewById<Button>(R.id.btSave).performClick()
        until(30000) { activity.supportFragmentManager.findFragmentById(R.id.layout_container) is MainMenuFrg }
        // createTempFile names the output transcode followed by a number and .mp4; exactly one
        // such file may exist.
        val spedUp = File(activity.getExternalFilesDir(null), "cache").listFiles()!!.single { it.name.startsWith("transcode") }
        // onTranscodeCompleted passes the output to updateVideo, so it becomes the working video.
        assertEquals(spedUp.path, workingVideo(activity))

        // Audio asks for an audio file to merge in. Robolectric's media extractor knows no
        // duration, so the transcoder refuses the source: the dialog closes, the video stays
        tool(activity, 3)
        // The audio tool asks for a type starting with "audio/"; Media still answers with the fake
        // file.
        pick(activity, video("song.mp4"), "audio/")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        until(30000) { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(spedUp.path, workingVideo(activity))

        // SlideShow and Editor open the store
        tool(activity, 4)
        // Both tools start an activity whose data Uri uses the "market" scheme.
        assertEquals("market", shadowOf(activity).nextStartedActivity.data!!.scheme)
        tool(activity, 5)
        assertEquals("market", shadowOf(activity).nextStartedActivity.data!!.scheme)
    }
}
