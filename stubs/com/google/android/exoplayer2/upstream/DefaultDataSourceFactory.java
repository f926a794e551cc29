// Stand-in for ExoPlayer's default data source factory (the served ExoPlayer versions lack the API
// that PlayerService calls): MediaPlayer opens the Uri itself, so there is nothing to keep.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }
}
