// Stand-in for ExoPlayer (old API, not served in any version that has it): a renderer is not rebuilt here.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/** Keeps what it is given; prepare reports buffering, then ready, to its listeners. */
public class SimpleExoPlayer implements Player {
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        // Reaches ready at once; ExoPlayer does so only after loading the media.
        setState(STATE_BUFFERING);
        setState(STATE_READY);
    }

    private void setState(int state) {
        playbackState = state;
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        playbackState = STATE_IDLE;
    }
}
