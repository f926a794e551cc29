// Stand-in for the AdMob mediation adapter (no ad server here): used only as the key of the
// network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
