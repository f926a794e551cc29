// Stand-in for the Mobile Ads SDK initialization listener (no ad server here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
