// Stand-in for the Google consent SDK consent information (no consent server here): the status and
// the debug geography live in the app's SharedPreferences, so every instance sees the same values.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String PREFS_NAME = "ads_consent";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_DEBUG_GEOGRAPHY = "debug_geography";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // Each call makes a new object, unlike the SDK's single shared instance; SharedPreferences
        // keeps their values alike.
        return new ConsentInformation(context);
    }

    /** With no consent server, the answer is the stored status, given on the main thread. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    public DebugGeography getDebugGeography() {
        return DebugGeography.valueOf(prefs.getString(KEY_DEBUG_GEOGRAPHY, DebugGeography.DEBUG_GEOGRAPHY_DISABLED.name()));
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        prefs.edit().putString(KEY_DEBUG_GEOGRAPHY, debugGeography.name()).apply();
    }

    /** Whether the request location is in the EEA: only when the debug geography says so. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return getDebugGeography() == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
