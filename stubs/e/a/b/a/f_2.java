// Stand-in for ExoPlayer's playback error (no registry serves ExoPlayer).
package e.a.b.a;

public class f_2 extends Exception {

    public f_2(String message, Throwable cause) {
        super(message, cause);
    }
}
