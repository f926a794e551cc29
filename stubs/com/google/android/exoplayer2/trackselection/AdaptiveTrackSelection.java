// Stand-in for ExoPlayer's adaptive track selection (the served ExoPlayer versions lack the API
// that PlayerService calls): only its factory, which carries the type.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
