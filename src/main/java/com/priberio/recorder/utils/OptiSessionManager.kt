/*
 * Persists one first-time flag in the private preferences file "storage_permission". The setter
 * writes asynchronously with apply, and the getter returns true until a value has been stored.
 */
package com.priberio.recorder.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class OptiSessionManager() {

    /**
     * Reassigned on every call, so neither method depends on the other having run first.
     */
    private lateinit var preferences: SharedPreferences

    fun setFirstTime(activity: Activity, isFirstTime: Boolean) {
        // The setter and the getter must use the same file and key.
        preferences = activity.getSharedPreferences("storage_permission", Context.MODE_PRIVATE)
        preferences.edit().putBoolean("isFirstTime", isFirstTime).apply()
    }

    fun isFirstTime(activity: Activity): Boolean {
        preferences = activity.getSharedPreferences("storage_permission", Context.MODE_PRIVATE)
        return preferences.getBoolean("isFirstTime", true)
    }

}
