// Stand-in for ExoPlayer's track selection array (no registry serves ExoPlayer): appears only in a
// listener signature.
package e.a.b.a.n0;

public final class g_2 {
}
