/*
 * Tests the main screen as a user would: back presses that collapse the player panel and then open
 * the exit sheet, the rating bar, later, and more buttons on that sheet, the update prompt that
 * replaces the banner, the banner's consent extras and the per-tap ad counter, consent logging at
 * start, and right-to-left layout. The helpers tap views and let the main looper run, then read
 * results from dialogs, started intents, preferences and logs.
 */
package com.selratix.laguguyonwaton;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.BaseAdView;
import com.selratix.utils.AppHelper;
import com.selratix.utils.GlobalState;
import com.selratix.utils.PrefsStore;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test begins from Host.setUp, and most start the app through Host.launch so they pass
 * through the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    /** Robolectric draws no frames: drawing the window lets the panel's slide settle. */
    static void frames(Activity activity) {
        // 40 frames of 16 ms each give 640 ms of animation time, all drawn into one 320x470
        // bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            Host.idle(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    static Dialog backToSheet(Activity main) {
        // With the panel already collapsed, a back press opens the exit sheet. The 100 ms wait
        // lets it show before the latest dialog is read.
        main.onBackPressed();
        Host.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the exit sheet's rating bar at the given fraction of its width. */
    static void rate(Dialog sheet, float fraction) {
        View bar = sheet.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        // The tap is a DOWN and an UP at the same spot, x = width * fraction and y = 5, so the
        // fraction alone picks the rating.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() * fraction, 5, 0));
    }

    static String started() {
        // This reads the data URI of the next started activity. It fails if nothing was started.
        return shadowOf(Host.app()).getNextStartedActivity().getDataString();
    }

    @Test
    public void backCollapsesThePanelThenRatingOneHidesTheRowAndLaterFinishes() {
        Activity main = Host.launch();
        // Tapping the panel's second child expands the panel, and frames lets the slide finish.
        BaseActivity.slidingPanel.getChildAt(1).performClick();
        frames(main);
        assertEquals(PanelState.EXPANDED, BaseActivity.slidingPanel.getPanelState());
        main.onBackPressed();
        frames(main);
        assertEquals(PanelState.COLLAPSED, BaseActivity.slidingPanel.getPanelState());
        // The first back press only collapses the panel; no exit sheet appears yet.
        assertNull(ShadowDialog.getLatestDialog());
        Dialog sheet = backToSheet(main);
        // At 0.1 of the width the rating is one, which hides the rate row and closes the sheet
        // without opening any page.
        rate(sheet, 0.1f);
        assertEquals(View.GONE, sheet.findViewById(R.id.linear_layout_rate).getVisibility());
        assertFalse(sheet.isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // The next back press shows the sheet again, and its later button finishes the activity.
        backToSheet(main).findViewById(R.id.later).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingAboveOneOpensTheStoreAndLaterBackExits() {
        Activity main = Host.launch();
        // At 0.65 the rating is above one: the app's store page opens and NOT_RATE_APP is stored
        // as "TRUE".
        rate(backToSheet(main), 0.65f);
        assertEquals("http://play.google.com/store/apps/details?id=com.selratix.laguguyonwaton", started());
        assertEquals("TRUE", new PrefsStore(main).getPref("NOT_RATE_APP"));
        // Once the rating is stored, back finishes at once with no new sheet, so only one dialog
        // is ever shown.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void moreOnTheExitSheetOpensMoreApps() {
        Activity main = Host.launch();
        // More opens the address in play_more_apps and finishes the activity.
        backToSheet(main).findViewById(R.id.more).performClick();
        assertEquals(main.getString(R.string.play_more_apps), started());
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateStatusShowsAFixedPromptInsteadOfTheBanner() {
        // Status "1" plus a package name makes launch show the update prompt, which cannot be
        // cancelled, instead of loading a banner.
        GlobalState.appStatus = "1";
        GlobalState.updatePackageName = "com.example.newer";
        Activity main = Host.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New Update", shadowOf(prompt).getTitle());
        assertFalse(shadowOf(prompt).isCancelable());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.lay_adView)).getChildCount());
        // The prompt's positive button opens the store page for the given package and finishes the
        // activity.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.newer", started());
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerFollowsConsentAndEveryRowClickCountsAndPlays() {
        // Non-personalized consent is stored before launch, so the banner's request carries npa
        // "1".
        ConsentInformation.getInstance(Host.app()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MainActivity main = (MainActivity) Host.launch();
        assertFalse(main.isInterstitialLoaded());
        BaseAdView banner = (BaseAdView) ((ViewGroup) main.findViewById(R.id.lay_adView)).getChildAt(0);
        assertEquals("1", banner.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        ViewGroup rows = main.findViewById(R.id.rv_latest);
        // Services are not delivered in this loop, so each tap leaves exactly one ACTION_PLAY
        // intent to read. Each tap also raises adCounter by one: 1, then 2, then 3.
        for (int i = 0; i < 3; i++) {
            rows.getChildAt(i).performClick();
            Host.idle(0);
            assertEquals(i + 1, GlobalState.adCounter);
            assertEquals("action.ACTION_PLAY", shadowOf(Host.app()).getNextStartedService().getAction());
        }
    }

    @Test
    public void consentFormIsRequestedAtStartOnlyInTheEea() {
        Host.launch();
        // Outside the EEA, launch logs the status as UNKNOWN and logs no errorDescription.
        assertEquals("UNKNOWN", ShadowLog.getLogsForTag("consentStatus").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("errorDescription").isEmpty());
        ConsentInformation.getInstance(Host.app()).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        // With the EEA debug geography set, the second launch logs exactly one errorDescription.
        Host.launch();
        assertEquals(1, ShadowLog.getLogsForTag("errorDescription").size());
    }

    @Test
    public void rtlStringLaysTheWindowRightToLeft() {
        Activity main = Host.launch();
        View decor = main.getWindow().getDecorView();
        assertEquals(View.LAYOUT_DIRECTION_LTR, decor.getLayoutDirection());
        // The wrapper answers "true" only for isRTL and leaves every other string as it was. It
        // builds a new Resources object on each call.
        Context rtl = new ContextWrapper(main) {
            @Override
            public Resources getResources() {
                Resources res = super.getResources();
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.isRTL ? "true" : super.getString(id);
                    }
                };
            }
        };
        // Applying the RTL layout to the live window flips its decor view, which started
        // left-to-right.
        new AppHelper(rtl).applyRtlLayout(main.getWindow());
        Host.idle(100);
        assertEquals(View.LAYOUT_DIRECTION_RTL, decor.getLayoutDirection());
    }
}
