package com.priberio.recorder.utils

import com.zhihu.matisse.filter.Filter

/**
 * The picker filter for the editor: the smallest width and height and the largest size in bytes.
 */
class GifSizeFilter(val minWidth: Int, val minHeight: Int, val maxSize: Int) : Filter()
