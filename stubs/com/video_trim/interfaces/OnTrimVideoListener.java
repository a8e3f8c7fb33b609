// Stand-in for the trim listener of the K4LVideoTrimmer library, which is not served here:
// reports the start, result, cancellation and failure of a trim.
package com.video_trim.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
