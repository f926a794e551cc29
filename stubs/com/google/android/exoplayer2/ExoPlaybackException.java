// Stand-in for ExoPlayer's playback error (the served ExoPlayer versions lack the API that
// PlayerService calls).
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
