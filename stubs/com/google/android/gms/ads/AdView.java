// Stand-in for the Mobile Ads SDK banner view (no ad server here).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
