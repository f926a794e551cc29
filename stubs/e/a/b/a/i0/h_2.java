// Stand-in for ExoPlayer's extractors factory interface (no registry serves ExoPlayer):
// MediaPlayer does its own extraction, so it only carries the type.
package e.a.b.a.i0;

public interface h_2 {
}
