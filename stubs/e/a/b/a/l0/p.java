// Stand-in for ExoPlayer's track group array (no registry serves ExoPlayer): appears only in a
// listener signature.
package e.a.b.a.l0;

public final class p {
}
