/*
 * Stand-in for ExoPlayer 2.1 (com.google.android.exoplayer2), whose API the background player names but no registry
 * serves (2.19 lacks it). MusicService_v4 switches its ExoPlayer branch off; only the called members are here.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/** Plays the prepared source's URI with the platform media player and reports its states to the listeners. */
public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaPlayer player;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Prepares synchronously on the calling thread, so BUFFERING, READY or an error are all
     * reported before this returns; ExoPlayer prepares on its own playback thread and reports
     * through the listeners later.
     */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        stop();
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> setState(STATE_ENDED));
        try {
            player.setDataSource(context, source.getUri());
            setState(STATE_BUFFERING);
            player.prepare();
            setState(STATE_READY);
            if (playWhenReady) {
                player.start();
            }
        } catch (Exception e) {
            for (EventListener l : listeners) {
                l.onPlayerError(new ExoPlaybackException(e));
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (player != null && state == STATE_READY) {
            if (playWhenReady) {
                player.start();
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
        setState(state);
    }

    public void seekTo(long positionMs) {
        if (player != null && state >= STATE_READY) {
            player.seekTo((int) positionMs);
        }
    }

    public void setPlaybackSpeed(float speed) {
        if (player != null && state >= STATE_READY && android.os.Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
    }

    public long getDuration() {
        return player != null && state >= STATE_READY ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return player != null && state >= STATE_READY ? player.getCurrentPosition() : 0;
    }

    /**
     * This is always the whole duration here, while ExoPlayer reports how far the media has
     * actually been buffered.
     */
    public long getBufferedPosition() {
        return getDuration();
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
