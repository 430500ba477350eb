// Stand-in for ExoPlayer (old API, not served in any version that has it): a renderer is not rebuilt here.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** Holds the player it is given; draws nothing. */
public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /**
     * Controller calls do nothing, unlike ExoPlayer's view.
     */
    public void setControllerShowTimeoutMs(int timeoutMs) {
    }

    public void showController() {
    }

    public void hideController() {
    }
}
