/*
 * Stand-in for ExoPlayer 2.1 (com.google.android.exoplayer2), whose API the background player names but no registry
 * serves (2.19 lacks it). MusicService_v4 switches its ExoPlayer branch off; only the called members are here.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/** A progressive stream (mp3, wav, ...). */
public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
            Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
