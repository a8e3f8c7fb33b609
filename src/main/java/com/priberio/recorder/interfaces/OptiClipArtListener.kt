/*
 * Single callback handing back the selected clip art's path string.
 */
package com.priberio.recorder.interfaces

interface OptiClipArtListener {
    fun selectedClipArt(path: String)
}
