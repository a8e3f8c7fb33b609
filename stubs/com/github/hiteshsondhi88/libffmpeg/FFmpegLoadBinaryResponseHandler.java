// Stand-in for the load callback of the hiteshsondhi88 FFmpeg-Android library, which is not
// served here: reports whether the ffmpeg binary can be used.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    void onFailure();

    void onSuccess();

    void onStart();

    void onFinish();
}
