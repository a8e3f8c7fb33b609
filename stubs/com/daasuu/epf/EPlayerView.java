// Stand-in for the EPlayerView of the ExoPlayer-Filter (epf) library, which is not served here
// and renders through OpenGL: a plain SurfaceView that shows the player's video; the GL filter is
// accepted but not applied.
package com.daasuu.epf;

import android.content.Context;
import android.view.SurfaceView;

import com.daasuu.epf.filter.GlFilter;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class EPlayerView extends SurfaceView {

    private SimpleExoPlayer player;

    public EPlayerView(Context context) {
        super(context);
    }

    public EPlayerView setSimpleExoPlayer(SimpleExoPlayer player) {
        this.player = player;
        player.setVideoSurfaceView(this);
        return this;
    }

    public void setGlFilter(GlFilter filter) {
    }

    public void onResume() {
        if (player != null) {
            player.setVideoSurfaceView(this);
        }
    }

    public void onPause() {
        if (player != null) {
            player.clearVideoSurfaceView(this);
        }
    }
}
