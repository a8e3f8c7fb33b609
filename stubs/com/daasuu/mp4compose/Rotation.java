// Stand-in for the Rotation enum of the mp4compose library, which is not served here: the
// rotation applied to the output video.
package com.daasuu.mp4compose;

public enum Rotation {
    NORMAL
}
