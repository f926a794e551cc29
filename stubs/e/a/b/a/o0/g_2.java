// Stand-in for ExoPlayer's data source interface and its nested factory (no registry serves
// ExoPlayer): MediaPlayer opens the Uri itself, so both only carry the type.
package e.a.b.a.o0;

public interface g_2 {

    interface a {
    }
}
