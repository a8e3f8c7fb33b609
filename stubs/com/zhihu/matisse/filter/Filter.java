/*
 * Stand-in for the Matisse picker's item filter base, which is not served here.
 */
package com.zhihu.matisse.filter;

public abstract class Filter {
    public static final int K = 1024;
}
