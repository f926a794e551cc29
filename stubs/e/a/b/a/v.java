// Stand-in for ExoPlayer's player interface (no registry serves ExoPlayer): play-when-ready and the
// listener that PlayerService implements.
package e.a.b.a;

public interface v {

    /** Whether playback starts (or goes on) as soon as the track is ready. */
    boolean f();

    /** Player events. States given to d(): 1 idle, 2 buffering, 3 ready, 4 ended. */
    interface a {

        void o();

        void d(boolean playWhenReady, int playbackState);

        void c(u playbackParameters);

        void l(d0 timeline, Object manifest, int reason);

        void z(e.a.b.a.l0.p trackGroups, e.a.b.a.n0.g_2 trackSelections);

        void e(boolean isLoading);

        void m(f_2 error);

        void f(int repeatMode);
    }
}
