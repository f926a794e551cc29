// Stand-in for ExoPlayer's default bandwidth meter (the served ExoPlayer versions lack the API that
// PlayerService calls): only carries the type.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
