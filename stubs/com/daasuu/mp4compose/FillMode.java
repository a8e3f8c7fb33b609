// Stand-in for the FillMode enum of the mp4compose library, which is not served here: how the
// source frame is fitted into the output frame.
package com.daasuu.mp4compose;

public enum FillMode {
    PRESERVE_ASPECT_FIT
}
