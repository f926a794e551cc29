// Stand-in for ExoPlayer's default extractors factory (the served ExoPlayer versions lack the API
// that PlayerService calls).
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
