// Stand-in for ExoPlayer's default data source factory (no registry serves ExoPlayer): MediaPlayer
// opens the Uri itself, so there is nothing to keep.
package e.a.b.a.o0;

import android.content.Context;

public class m implements g_2.a {

    public m(Context context, String userAgent, k bandwidthMeter) {
    }
}
