// Stand-in for ExoPlayer's default bandwidth meter (no registry serves ExoPlayer): only carries
// the type.
package e.a.b.a.o0;

public class k {
}
