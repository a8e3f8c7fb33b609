/*
 * Open holder pairing a non-null Bitmap thumbnail with a name.
 */
package com.priberio.recorder.model

import android.graphics.Bitmap

open class Menu(var thumbnail: Bitmap ,var name: String)
