// Stand-in for ExoPlayer's track selection array (the served ExoPlayer versions lack the API that
// PlayerService calls): appears only in a listener signature.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
