// Stand-in for ExoPlayer's default track selector (the served ExoPlayer versions lack the API that
// PlayerService calls): MediaPlayer picks the track itself, so it only carries the type.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
