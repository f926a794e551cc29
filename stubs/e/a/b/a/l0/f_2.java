// Stand-in for ExoPlayer's extractor media source (no registry serves ExoPlayer): holds the Uri
// that the MediaPlayer-backed player opens, and its data source factory.
package e.a.b.a.l0;

import android.net.Uri;
import android.os.Handler;

import e.a.b.a.i0.h_2;
import e.a.b.a.o0.g_2;

public class f_2 {

    private final Uri uri;
    private final g_2.a dataSourceFactory;

    public f_2(Uri uri, g_2.a dataSourceFactory, h_2 extractorsFactory, Handler eventHandler, a eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    /** Load events listener; no events are sent here. */
    public interface a {
    }
}
