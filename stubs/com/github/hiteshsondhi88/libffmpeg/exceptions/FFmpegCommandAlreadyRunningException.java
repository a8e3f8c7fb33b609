// Stand-in for the exception of the hiteshsondhi88 FFmpeg-Android library, which is not served
// here: thrown when a command is started while another one is still running.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    private static final long serialVersionUID = 1L;

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
