// Stand-in for ExoPlayer's data source interface and its nested factory (the served ExoPlayer
// versions lack the API that PlayerService calls): MediaPlayer opens the Uri itself, so both only
// carry the type.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
