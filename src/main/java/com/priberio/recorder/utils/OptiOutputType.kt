/*
 * Holds one mutable, shared string naming the video output type, read as
 * OptiOutputType.TYPE_VIDEO.
 */
package com.priberio.recorder.utils

class OptiOutputType {

    companion object {
        var TYPE_VIDEO="video"
    }

}
