// Stand-in for the Mobile Ads SDK banner view (no ad server here): an empty view group; loadAd
// only keeps the request, since no ad can be fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {

    private String adUnitId;
    private AdSize adSize;
    private AdRequest lastRequest;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // A second set is accepted here; the SDK throws IllegalStateException.
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
    }

    /** The request given to the last loadAd, or null. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    /** No ad ever fills, so the view takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
