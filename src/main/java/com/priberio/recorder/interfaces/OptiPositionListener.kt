/*
 * Single callback passing the selected position as a String, not Int.
 */
package com.priberio.recorder.interfaces

interface OptiPositionListener {
    fun selectedPosition(position: String)
}
