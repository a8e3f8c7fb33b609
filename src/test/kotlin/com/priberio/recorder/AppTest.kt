package com.priberio.recorder

import com.cloudinary.android.MediaManager
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric creates App again for every test in one class loader, while MediaManager refuses a
 * second init in a process: forget the last test's instance.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun forgetMediaManager() {
        MediaManager::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }
}
