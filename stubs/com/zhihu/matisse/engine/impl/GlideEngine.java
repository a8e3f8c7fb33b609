/*
 * Stand-in for the Matisse picker's Glide thumbnail engine, which is not served here. The system
 * picker draws its own thumbnails, so this engine has nothing to load.
 */
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
