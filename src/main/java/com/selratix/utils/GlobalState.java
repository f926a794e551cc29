package com.selratix.utils;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import app.music.model.Song;

/**
 * Process-wide mutable state held in static fields. Values reset when the process restarts, and
 * nothing synchronises access.
 */
public class GlobalState implements Serializable {

    //aplikasi
    public static Context appContext;
    /**
     * Shared playback state. currentIndex selects the entry in songs used by formatTime.
     */
    public static String label = "";

    //media-player
    public static int currentIndex,
            counter,
            adFrequency = 2,
            adCounter = 0;

    public static String currentPosition = "0",
            rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID",
            bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID",
            lastSongId,
            interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID",
            currentTitle = "";

    public static ArrayList<Song> songs = new ArrayList<>();

    /**
     * isReady and adsOffline start as null Booleans; unboxing them before assignment throws.
     */
    public static Boolean isVisible = true,
            isPlaying = false,
            isPaused = false,
            isLoading = false,
            isReady,
            isEnabled = true,
            showAd = true,
            adsEnabled = true,
            showConsent = true,
            adsOffline;

    public static Boolean isFavoriteEnabled = false;
}
