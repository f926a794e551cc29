// Stand-in for ExoPlayer's default extractors factory (no registry serves ExoPlayer).
package e.a.b.a.i0;

public class c_2 implements h_2 {
}
