/*
 * Sets up the app when its process starts. It installs multidex and starts a background task that
 * downloads a remote JSON config and copies ad unit ids, show flags and counters into static
 * GlobalState fields. It then applies a VM StrictMode policy built with no rules, creates the song
 * database tables and starts the Mobile Ads SDK. The config task runs alongside the rest of
 * onCreate, so GlobalState keeps its earlier values until the fetch and parse finish.
 */
package com.selratix.laguguyonwaton;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.selratix.utils.AppHelper;
import com.selratix.utils.GlobalState;
import com.selratix.utils.HttpFetcher;
import com.selratix.utils.SongDatabase;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext so classes in secondary dex files can load before onCreate
        // uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // execute returns at once and doInBackground runs off the main thread, so code reading
        // GlobalState right after startup may see values from before the config arrives.
        new RemoteConfigTask().execute();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        SongDatabase songDatabase = new SongDatabase(getApplicationContext());
        // Calling onCreate on the writable database runs SongDatabase's table setup on every app
        // start, not only when the file is first made.
        songDatabase.onCreate(songDatabase.getWritableDatabase());

        initializeMobileAdsSdk();
    }

    private void initializeMobileAdsSdk() {
        // The completion listener is empty, so the initialization status is ignored.
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
    }

    // Loads the ad configuration from the remote JSON and stores it in GlobalState.
    private class RemoteConfigTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            HttpFetcher httpFetcher = new HttpFetcher();

            String resultJson = httpFetcher.fetchUrl(AppHelper.getAboutJsonUrl());

            // A null result skips parsing and leaves every GlobalState field at its previous
            // value.
            if (resultJson != null) {

                try {

                    JSONObject jsonObject = new JSONObject(resultJson);

                    String rewarded = jsonObject.getString("open_app");
                    // parseBoolean gives true only for "true" in any letter case, so "1" or "yes"
                    // gives false.
                    Boolean consent = Boolean.parseBoolean(jsonObject.getString("open_app_show"));

                    // These two are stored before the other keys are read, so the app-open unit id
                    // stays set even if a later key is missing.
                    GlobalState.appOpenAdUnitId = rewarded;
                    GlobalState.showAppOpenAd = consent;

                    String banner = jsonObject.getString("banner");
                    String inter = jsonObject.getString("interstitial");
                    String interCount = jsonObject.getString("interstitial_count");
                    String lastSongId = jsonObject.getString("native");
                    Boolean showAd = Boolean.parseBoolean(jsonObject.getString("banner_show"));
                    Boolean adsEnable = Boolean.parseBoolean(jsonObject.getString("interstitial_show"));
                    Boolean adsOffline = Boolean.parseBoolean(jsonObject.getString("native_show"));
                    String interval = jsonObject.getString("interval_native");
                    String sourceUrl = jsonObject.getString("package_name");
                    String title = jsonObject.getString("status");

                    // Skipped when any key above is missing. A non-numeric count on the next lines
                    // throws after the banner and interstitial ids are already stored. For
                    // example, "interstitial_count" of "3" gives adFrequency 3.
                    GlobalState.bannerAdUnitId = banner;
                    GlobalState.interstitialAdUnitId = inter;
                    // A non-numeric "interstitial_count" or "interval_native" throws
                    // NumberFormatException, handled below like a missing key.
                    GlobalState.adFrequency = Integer.parseInt(interCount);
                    GlobalState.counter = Integer.parseInt(interval);
                    GlobalState.nativeAdUnitId = lastSongId;
                    GlobalState.showAd = showAd;
                    GlobalState.adsEnabled = adsEnable;
                    GlobalState.showNativeAd = adsOffline;
                    GlobalState.updatePackageName = sourceUrl;
                    GlobalState.appStatus = title;

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // Only the four show flags are reset, and ids or counters already assigned are
                    // kept.
                    GlobalState.showAd = Boolean.FALSE;
                    GlobalState.adsEnabled = Boolean.FALSE;
                    GlobalState.showNativeAd = Boolean.FALSE;
                    GlobalState.showAppOpenAd = Boolean.FALSE;
                }
            } else {
                Log.e(EventBus.TAG, "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Nothing runs after the fetch, and no caller is told that the config is ready.
            super.onPostExecute(v);
        }
    }

}
