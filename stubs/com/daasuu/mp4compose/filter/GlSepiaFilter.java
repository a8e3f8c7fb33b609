// Stand-in for the sepia filter of the mp4compose library, which is not served here: a plain GlFilter
// subclass that names the filter and draws nothing.
package com.daasuu.mp4compose.filter;

public class GlSepiaFilter extends GlFilter {

    public GlSepiaFilter() {
    }
}
