package com.priberio.recorder

import androidx.core.content.FileProvider
import com.cloudinary.android.MediaManager
import com.priberio.recorder.utils.ConstantUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * Robolectric creates App again for every test in one class loader, while MediaManager refuses a
 * second init in a process: forget the last test's instance. Each test also gets new storage
 * folders, while ConstantUtils.BASE_FILE keeps the first test's and FileProvider its first roots:
 * keep the app's external files in BASE_FILE's folder and let FileProvider read its roots again.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun keepTheFirstExternalFiles() {
        // BASE_FILE is <external files>/Android/data/<package>
        ShadowEnvironment.setExternalStoragePublicDirectory(File(ConstantUtils.BASE_FILE!!).parentFile!!.parentFile!!.parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun forgetMediaManager() {
        MediaManager::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }
}
