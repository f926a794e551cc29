// Stand-in for ExoPlayer's player interface (the served ExoPlayer versions lack the API that
// PlayerService calls): play-when-ready, the playback states and the listener that PlayerService
// implements.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Whether playback starts (or goes on) as soon as the track is ready. */
    boolean getPlayWhenReady();

    /** Player events; onPlayerStateChanged gets one of the STATE_ values. */
    interface EventListener {

        void onSeekProcessed();

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerError(ExoPlaybackException error);

        void onRepeatModeChanged(int repeatMode);
    }
}
