// Stand-in for ExoPlayer's player factory (no registry serves ExoPlayer): builds the
// MediaPlayer-backed player.
package e.a.b.a;

import android.content.Context;

public final class h_2 {

    private h_2() {
    }

    public static g_2 a(Context context, e.a.b.a.n0.c_2 trackSelector) {
        return new g_2(context);
    }
}
