package com.priberio.recorder.utils

import android.content.Context
import com.daasuu.epf.filter.GlFilter
import com.daasuu.epf.filter.GlGrayScaleFilter
import com.daasuu.epf.filter.GlInvertFilter
import com.daasuu.epf.filter.GlSepiaFilter

/**
 * The preview filters in list order; position 0 is no filter. FilterSave keeps the same order.
 */
enum class FilterType {
    DEFAULT, GRAY_SCALE, SEPIA, INVERT;

    companion object {
        fun createFilterList(): List<FilterType> = values().toList()

        fun createGlFilter(filterType: FilterType, context: Context?): GlFilter = when (filterType) {
            DEFAULT -> GlFilter()
            GRAY_SCALE -> GlGrayScaleFilter()
            SEPIA -> GlSepiaFilter()
            INVERT -> GlInvertFilter()
        }
    }
}
