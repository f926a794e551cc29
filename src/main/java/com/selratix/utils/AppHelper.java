/*
 * Bundles UI, ad, timing and encryption helpers for the player screens. The one-argument
 * constructor loads or creates the "favorite" key that encrypt and decrypt use. The two-argument
 * constructor only stores the PlaybackListener that showAd calls, so each instance suits one of
 * those roles. Banners build their request from the stored consent status, and showAd counts calls
 * in GlobalState to load an interstitial on every adFrequency-th call. The timing helpers convert
 * between duration text, milliseconds and seek-bar percentages, and formatTime also reads the
 * current song from GlobalState.
 */
package com.selratix.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.selratix.laguguyonwaton.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

import javax.crypto.SecretKey;

import app.music.listener.PlaybackListener;
import core.security.crypto.CipherConfig;
import core.security.crypto.CipherHelper;
import core.security.crypto.KeyHelper;

public class AppHelper {

    /**
     * Shared by every animateView call; tension 4 makes the scale-up overshoot past full size
     * before settling.
     */
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private final Context context;
    private InterstitialAd interstitialAd;
    private PlaybackListener listener;
    /**
     * Set only by the one-argument constructor, and encrypt and decrypt pass it to CipherHelper,
     * so they need an instance built that way.
     */
    private SecretKey secretKey;

    public AppHelper(Context _context) {
        context = _context;
        KeyHelper cc = new KeyHelper(_context);
        // Reuses the key already stored under "favorite" so data encrypted earlier stays
        // decryptable; a new key is created only when none exists.
        if (!cc.containsKey("favorite")) {
            secretKey = cc.createKey("favorite", null);
        } else {
            secretKey = cc.getKey("favorite", null);
        }
    }

    /**
     * Leaves secretKey unset, so instances made here serve showAd and the helpers that do not
     * encrypt.
     */
    public AppHelper(Context context, PlaybackListener playbackListener) {
        this.context = context;
        this.listener = playbackListener;

    }

    public static String getAboutJsonUrl() {
        // The base address is kept Base64-encoded, decoded with default flags and the platform
        // charset, and then the JSON file name is appended.
        byte[] data = Base64.decode("aHR0cHM6Ly96c3R1ZGlvbHRkLm15LmlkL2FkbW9iL3JzdHVkaW8v", 0);
        return new String(data) + "dj_tentang_aku.json";
    }

    private static AdSize getAdSize(Context context) {
        // Determine the screen width to use for the ad width.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Anchored adaptive banners take their width in dp, so pixels are divided by density; e.g.
        // 1080 px at density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);
        // Return the banner size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    private void addPersonalizedBanner(LinearLayout layout) {
        Bundle extras = new Bundle();
        // npa=1 is the AdMob network extra that asks for non-personalized ads; addAdBanner calls
        // this method when the consent status is NON_PERSONALIZED.
        extras.putString("npa", "1");
        BaseAdView adView = new AdView(context);
        AdRequest.Builder asBuilder = new AdRequest.Builder();
        asBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = asBuilder.build();
        adView.setAdUnitId(GlobalState.bannerAdUnitId);
        adView.setAdSize(getAdSize(context));
        layout.addView(adView);
        adView.loadAd(adRequest);
    }

    /**
     * Sends a plain request with no extras; addAdBanner calls it for any status other than
     * NON_PERSONALIZED.
     */
    private void addNonPersonalizedBanner(LinearLayout layout) {
        BaseAdView adView = new AdView(context);
        AdRequest.Builder asBuilder = new AdRequest.Builder();
        AdRequest adRequest = asBuilder.build();
        adView.setAdUnitId(GlobalState.bannerAdUnitId);
        adView.setAdSize(getAdSize(context));
        layout.addView(adView);
        adView.loadAd(adRequest);
    }

    public void animateView(View view) {
        AnimatorSet animationSet = new AnimatorSet();
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotationAnim.setDuration(300);
        rotationAnim.setInterpolator(accelerateInterpolator);
        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1f);
        bounceAnimX.setDuration(300);
        bounceAnimX.setInterpolator(overshootInterpolator);
        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1f);
        bounceAnimY.setDuration(300);
        bounceAnimY.setInterpolator(overshootInterpolator);
        bounceAnimY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        // Rotation runs first for 300 ms, then both scale animators run together from 20% size, so
        // the whole effect lasts 600 ms.
        animationSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);
        animationSet.start();
    }

    /**
     * Accepts "m.s", "h.m.s", "m:s" or "h:m:s", and with three tokens the first is hours. The dot
     * form is tried first, and any exception (a non-number or too few tokens) retries with colons.
     * For example, "3:25" fails as one dotted token and then gives 3 min 25 s = 205000. A failure
     * in the colon pass propagates to the caller.
     */
    public int parseDurationMillis(String duration) {
        int secs = 0;
        int mins;
        int hours = 0;
        try {
            StringTokenizer st = new StringTokenizer(duration, ".");
            if (st.countTokens() == 3) hours = Integer.parseInt(st.nextToken());
            mins = Integer.parseInt(st.nextToken());
            secs = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            StringTokenizer st = new StringTokenizer(duration, ":");
            if (st.countTokens() == 3) hours = Integer.parseInt(st.nextToken());
            mins = Integer.parseInt(st.nextToken());
            secs = Integer.parseInt(st.nextToken());

        }
        // The arithmetic is done in int, so durations beyond about 596 hours overflow; "1.02.03"
        // gives 3723 s = 3723000 ms.
        return ((hours * 60 * 60) + (mins * 60) + secs) * 1000;
    }

    public String decrypt(String enc) {
        try {
            // Decrypts with the key from the one-argument constructor, using the default cipher
            // settings.
            return new CipherHelper(CipherConfig.DEFAULT).decrypt(enc, secretKey);
        } catch (Exception e) {
            // On failure this returns the ciphertext of the text "null" instead of throwing; this
            // encrypt call is outside any try, so an error here propagates.
            return new CipherHelper(CipherConfig.DEFAULT).encrypt("null", secretKey);
        }
    }

    public String encrypt(String str) {
        try {
            return new CipherHelper(CipherConfig.DEFAULT).encrypt(str, secretKey);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string, and SongDatabase.insertSong stores that result
            // as it is.
            return "";
        }
    }

    /**
     * Only the exact resource text "true" switches the decor view to right-to-left; any other
     * value leaves the direction unchanged.
     */
    public void applyRtlLayout(Window currentWindow) {
        if (context.getResources().getString(R.string.isRTL).equals("true"))
            currentWindow.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    //{send progress in percent}
    public int percentOf(long positionMillis, long durationMillis) {
        // Both values are cut to whole seconds before dividing; e.g. 90500 of 181000 ms gives
        // 90/181, which becomes 49. A duration under 1000 ms makes total 0, and the double
        // division then gives 0 for position 0 and Integer.MAX_VALUE otherwise.
        int progress = (int) (positionMillis / 1000);
        int total = (int) (durationMillis / 1000);
        return (int) (((double) progress / (double) total) * 100);
    }

    //{convert back percent to milliseconds position}
    public long toPositionMillis(int currentPosition, long duration) {
        int total = (int) (duration / 1000);
        // Reverses percentOf at whole-second precision: 50% of 181000 ms gives 50*181/100 = 90 s,
        // returned as 90000. The long cast keeps the product from overflowing int.
        return ((long) currentPosition * total / 100) * 1000L;
    }

    //{check internet connection}
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    //{convert mills to hours:minute:second format}
    public String formatTime(long mills) {
        // Hours are neither wrapped nor padded, while minutes and seconds are taken within the
        // hour and the minute; e.g. 3725000 ms gives 1, 2 and 5.
        int hours = (int) (mills / 3600000);
        int seconds = (int) (mills / 1000);
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        // the hour part is shown only when the current song lasts an hour or more
        int songHours = (int) (parseDurationMillis(GlobalState.songs.get(GlobalState.currentIndex).getDuration()) / 3600000L);
        // GlobalState.songs must hold an entry at currentIndex. With the example above the result
        // is "1:02:05" for a song lasting an hour or more and "02:05" otherwise.
        String hour = (songHours != 0 ? hours + ":" : "");
        String sec = (seconds < 10 ? "0" + seconds : seconds + "");
        String min = (minutes < 10 ? "0" + minutes : minutes + "");
        return hour + min + ":" + sec;
    }

    public String readDataJson(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("data.json");
            // The buffer is sized from available() and filled with a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset gives null instead of text.
            return null;
        }
        return json;
    }

    public void applyStatusBarColor(Window currentWindow) {
        //{change only sattus-bar color}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop on, and the window must draw system bar
            // backgrounds for the color to show.
            currentWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            currentWindow.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    //{load valid ad depends consent in GDPR regulattion}
    public void addAdBanner(LinearLayout layout) {
        // Reads the status stored by the Consent SDK; ConsentManager.requestConsentInfo is what
        // refreshes it.
        if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            addPersonalizedBanner(layout);
        } else {
            addNonPersonalizedBanner(layout);
        }

    }

    //{counting for frequency display intestial ad}
    public void showAd(int index, String id, Activity activity) {
        // Counts every call, even while ads are disabled, so the cadence keeps running during
        // those periods.
        GlobalState.adCounter++;

        if (GlobalState.adsEnabled) {
            // With adFrequency 2, every second call loads an interstitial; an adFrequency of 0
            // would throw ArithmeticException here.
            if (GlobalState.adCounter % GlobalState.adFrequency == 0) {
                AdRequest interstitialRequest = new AdRequest.Builder().build();
                // The load is asynchronous, so the ad is shown from its callback as soon as it
                // loads. It is not kept, so no later call shows it again.
                InterstitialAd.load(context, GlobalState.interstitialAdUnitId, interstitialRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError interstitialAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialResponse) {
                        interstitialResponse.show(activity);
                    }
                });
                // The load above has not finished at this point, so onProceed runs at once in
                // every branch and the caller continues without waiting. The listener comes only
                // from the two-argument constructor.
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                    listener.onProceed(index, id);
                } else {
                    listener.onProceed(index, id);
                }
            } else {
                listener.onProceed(index, id);
            }
        } else {
            listener.onProceed(index, id);
        }
    }


}
