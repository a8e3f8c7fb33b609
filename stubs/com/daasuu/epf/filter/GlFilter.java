// Stand-in for the GlFilter base class of the epf library, which is not served here: an OpenGL
// shader filter; this plain stand-in only names the filter and draws nothing.
package com.daasuu.epf.filter;

public class GlFilter {

    public GlFilter() {
    }
}
