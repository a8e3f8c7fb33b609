package com.priberio.recorder.view.event

import android.view.animation.Animation

/**
 * An AnimationListener with empty bodies, so callers override only what they need.
 */
open class OnCommonCallBack : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
