// Stand-in for ExoPlayer's player factory (the served ExoPlayer versions lack the API that
// PlayerService calls): builds the MediaPlayer-backed player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        // The track selector is ignored; playback goes through MediaPlayer.
        return new SimpleExoPlayer(context);
    }
}
