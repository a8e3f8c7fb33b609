// Stand-in for the sepia filter of the epf library, which is not served here: a plain GlFilter
// subclass that names the filter and draws nothing.
package com.daasuu.epf.filter;

public class GlSepiaFilter extends GlFilter {

    public GlSepiaFilter() {
    }
}
