/*
 * Stand-in for ExoPlayer 2.1 (com.google.android.exoplayer2), whose API the background player names but no registry
 * serves (2.19 lacks it). MusicService_v4 switches its ExoPlayer branch off; only the called members are here.
 */
package com.google.android.exoplayer2;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }
}
