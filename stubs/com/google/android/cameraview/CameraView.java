// Stand-in for Google's CameraView widget, which is not served here and needs a camera device:
// a plain FrameLayout that keeps the chosen facing; it opens no camera.
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private int facing = FACING_BACK;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No camera is opened by this stand-in. */
    public void start() {
    }

    /** Nothing to close in this stand-in. */
    public void stop() {
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }
}
