// Stand-in for ExoPlayer's playback parameters (no registry serves ExoPlayer): appears only in a
// listener signature.
package e.a.b.a;

public final class u {
}
