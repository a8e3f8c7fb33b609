/*
 * Maps each saving filter to a new mp4compose GlFilter, with DEFAULT giving the plain pass-through
 * GlFilter. createFilterList returns the constants in declaration order, so a list position picks
 * the same constant as in FilterType.
 */
package com.priberio.recorder.utils

import android.content.Context
import com.daasuu.mp4compose.filter.GlFilter
import com.daasuu.mp4compose.filter.GlGrayScaleFilter
import com.daasuu.mp4compose.filter.GlInvertFilter
import com.daasuu.mp4compose.filter.GlSepiaFilter

/**
 * The filters for saving with Mp4Composer, in FilterType's order; position 0 is no filter.
 */
enum class FilterSave {
    DEFAULT, GRAY_SCALE, SEPIA, INVERT;

    companion object {
        fun createFilterList(): List<FilterSave> = values().toList()

        /**
         * Builds a fresh filter object on every call; context is not read.
         */
        fun createGlFilter(filterType: FilterSave, context: Context?): GlFilter = when (filterType) {
            DEFAULT -> GlFilter()
            GRAY_SCALE -> GlGrayScaleFilter()
            SEPIA -> GlSepiaFilter()
            INVERT -> GlInvertFilter()
        }
    }
}
