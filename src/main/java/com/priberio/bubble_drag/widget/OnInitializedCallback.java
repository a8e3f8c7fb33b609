/*
 * Declares one callback method, onInitialized, taking no arguments and returning nothing.
 */
package com.priberio.bubble_drag.widget;

public interface OnInitializedCallback {
    void onInitialized();
}
