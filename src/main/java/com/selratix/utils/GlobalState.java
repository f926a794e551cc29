/*
 * Holds process-wide mutable settings in static fields that screens and helpers share without
 * synchronization. These include the song list and current index read by AppHelper.formatTime, the
 * ad unit IDs, and the adCounter and adFrequency pair that AppHelper.showAd uses to space
 * interstitials.
 */
package com.selratix.utils;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import app.music.model.Song;

public class GlobalState implements Serializable {

    //aplikasi
    public static Context appContext;
    public static String label = "";

    //media-player
    public static int currentIndex,
            counter,
            adFrequency = 2,
            adCounter = 0;

    public static String appStatus = "0",
            appOpenAdUnitId = "YOUR_REWARDED_AD_UNIT_ID",
            bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID",
            nativeAdUnitId,
            interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID",
            updatePackageName = "";

    /**
     * AppHelper.formatTime reads this list at currentIndex, so that index must point at an
     * existing song.
     */
    public static ArrayList<Song> songs = new ArrayList<>();

    /**
     * isReady and showNativeAd start as null Booleans; unboxing them before assignment throws.
     */
    public static Boolean isVisible = true,
            isRepeat = false,
            isShuffle = false,
            isTrackLoaded = false,
            isReady,
            isEnabled = true,
            showAd = true,
            adsEnabled = true,
            showAppOpenAd = true,
            showNativeAd;

    public static Boolean isFavoriteEnabled = false;
}
