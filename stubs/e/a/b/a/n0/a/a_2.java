// Stand-in for ExoPlayer's adaptive track selection factory (no registry serves ExoPlayer): only
// carries the type.
package e.a.b.a.n0.a;

import e.a.b.a.o0.k;

public class a_2 {

    public a_2(k bandwidthMeter) {
    }
}
