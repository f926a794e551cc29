// Stand-in for the Mobile Ads SDK load error (no ad server here): every load fails with code 3,
// "No fill.".
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
