/*
 * Robolectric tests of the support (disclaimer) and privacy policy screens, both reached from rows
 * on the settings tab. open launches the main screen, switches to settings, taps the given row and
 * returns the activity that tap started. The tests check each screen's toolbar title and its
 * content: the banner request and the mail chooser on one, the loaded policy URL on the other.
 * They also check that the home menu item finishes the screen.
 */
package com.selratix.laguguyonwaton;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.BaseAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * The row id picks the screen, and Host.nextActivity supplies the activity that the tap
     * started.
     */
    static Activity open(int row) {
        SettingsTest.settings(Host.launch()).findViewById(row).performClick();
        return Host.nextActivity();
    }

    @Test
    public void disclaimerShowsBannerAndMailsThroughAChooser() {
        Activity support = open(R.id.tv_disclaimer);
        assertEquals("Disclaimer", ((Toolbar) support.findViewById(R.id.toolbar)).getTitle());
        ViewGroup ads = support.findViewById(R.id.linear_layout_ads);
        // The banner's last ad request carries no AdMobAdapter extras bundle.
        assertNull(((BaseAdView) ads.getChildAt(0)).getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        support.findViewById(R.id.support_button).performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        // The chooser wraps the actual mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The data string is percent-encoded, so the "@" of the address shows as %40.
        assertEquals(Intent.ACTION_SENDTO + " mailto:support%40example.com", mail.getAction() + " " + mail.getDataString());
        assertEquals("Music Player: Content report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is three string resources joined with nothing in between.
        assertEquals(support.getString(R.string.email_body_1) + support.getString(R.string.enter_links)
                + support.getString(R.string.email_body_2), mail.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(support).clickMenuItem(android.R.id.home);
        assertTrue(support.isFinishing());
    }

    @Test
    public void privacyLoadsThePolicyUrl() {
        Activity policy = open(R.id.tv_privacy);
        assertEquals("Privacy Policy", ((Toolbar) policy.findViewById(R.id.toolbar)).getTitle());
        assertEquals("https://example.com/privacy", shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
    }
}
