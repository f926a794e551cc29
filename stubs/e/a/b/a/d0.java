// Stand-in for ExoPlayer's timeline (no registry serves ExoPlayer): appears only in a listener
// signature.
package e.a.b.a;

public final class d0 {
}
