/*
 * Single click callback giving the clicked View and an Int position.
 */
package com.priberio.recorder.interfaces

import android.view.View

interface AddFilterListener {
    fun onClick(v: View, position: Int)
}
