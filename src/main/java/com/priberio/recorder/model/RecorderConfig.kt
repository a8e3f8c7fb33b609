/*
 * Mutable holder for size, bit rate, frame rate and sound flag.
 */
package com.priberio.recorder.model

class RecorderConfig(var width: Int, var height: Int, var bitRate: Int, var frameRate: Int, var isSounds: Boolean)
