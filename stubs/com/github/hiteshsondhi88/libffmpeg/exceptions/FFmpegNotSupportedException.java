// Stand-in for the exception of the hiteshsondhi88 FFmpeg-Android library, which is not served
// here: thrown when FFmpeg cannot be used on this device.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    private static final long serialVersionUID = 1L;

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
