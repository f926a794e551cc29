// Stand-in for ExoPlayer's playback parameters (the served ExoPlayer versions lack the API that
// PlayerService calls): appears only in a listener signature.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
