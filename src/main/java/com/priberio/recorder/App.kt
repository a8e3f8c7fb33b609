/*
 * Application subclass that builds the app's process-wide helpers once in onCreate and exposes
 * them through its companion object. Other code reaches them as App.storageCommon, App.adMob and
 * so on. It also initializes Cloudinary's MediaManager.
 */
package com.priberio.recorder

import android.app.Application
import android.os.StrictMode
import com.cloudinary.android.MediaManager
import com.priberio.recorder.utils.AudienceNetworkUtils

class App: Application() {
    companion object {
        lateinit var instance: App
        var notification: Notification? = null
        var adMob: AdMob? = null
        lateinit var storageCommon: StorageCommon
        lateinit var audienceNetworkUtils: AudienceNetworkUtils
    }

    override fun onCreate() {
        super.onCreate()
        // Installs a VM policy built with no detections, so no VM-level StrictMode checks are
        // active.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // This must be set before the helpers below, because AdMob and Notification read
        // App.instance while being constructed.
        instance = this
        audienceNetworkUtils = AudienceNetworkUtils()
        storageCommon = StorageCommon()
        notification = Notification()
        adMob = AdMob()

        MediaManager.init(this)
    }
}
