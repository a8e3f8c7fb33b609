// Stand-in for the video listener of the K4LVideoTrimmer library, which is not served here:
// told when the video to trim is ready.
package com.video_trim.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
