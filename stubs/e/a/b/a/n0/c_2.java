// Stand-in for ExoPlayer's default track selector (no registry serves ExoPlayer): MediaPlayer
// picks the track itself, so it only carries the type.
package e.a.b.a.n0;

public class c_2 {

    public c_2(e.a.b.a.n0.a.a_2 trackSelectionFactory) {
    }
}
