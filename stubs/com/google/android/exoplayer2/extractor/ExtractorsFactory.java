// Stand-in for ExoPlayer's extractors factory interface (the served ExoPlayer versions lack the API
// that PlayerService calls): MediaPlayer does its own extraction, so it only carries the type.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
