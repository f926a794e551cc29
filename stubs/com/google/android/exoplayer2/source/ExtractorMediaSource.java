// Stand-in for ExoPlayer's extractor media source (the served ExoPlayer versions lack the API that
// PlayerService calls): holds the Uri that the MediaPlayer-backed player opens.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource {

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        // Everything but the Uri is ignored here.
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Load events listener; no events are sent here. */
    public interface EventListener {
    }
}
