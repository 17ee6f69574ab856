/*
 * Stand-in for ExoPlayer 2.1 (com.google.android.exoplayer2), whose API the background player names but no registry
 * serves (2.19 lacks it). MusicService_v4 switches its ExoPlayer branch off; only the called members are here.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
