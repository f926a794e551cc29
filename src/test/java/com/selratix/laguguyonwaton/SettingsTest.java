/*
 * Robolectric tests of the settings tab: the cache, version and consent rows, the rate, share and
 * more-apps links, and the helpers that format sizes and walk or delete file trees. settings
 * switches the main screen to tab 2 and returns the fragment container. click taps a view and
 * takes the next intent the application started. Because each started intent is removed once read,
 * every click sees only the intent its own tap started. ScreensTest reuses settings to reach its
 * screens.
 */
package com.selratix.laguguyonwaton;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.material.tabs.TabLayout;

import app.fragment.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * This web store URL is the text in the share message and the address used when no market app
     * can take the rate link.
     */
    static final String STORE = "http://play.google.com/store/apps/details?id=com.selratix.laguguyonwaton";

    @Before
    public void setUp() {
        Host.setUp();
    }

    static View settings(Activity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Idling with no time advance lets the tab switch's fragment transaction run, so the
        // fragment's views can be found.
        Host.idle(0);
        return main.findViewById(R.id.fragment);
    }

    static Intent click(View v, int id) {
        v.findViewById(id).performClick();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    static void write(File file, int bytes) throws Exception {
        // The parent folders are created first so nested paths such as "sub/deep/b.bin" can be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void rowsShowCacheAndVersionAndStartTheirScreens() throws Exception {
        Activity main = Host.launch();
        // 2048 bytes in a nested cache folder is exactly 2 × 1024, shown below as "2 kB".
        write(new File(main.getCacheDir(), "d/a.bin"), 2048);
        // The status bar is set to black first, so the next assertion proves that opening settings
        // changed it.
        main.getWindow().setStatusBarColor(Color.BLACK);
        View v = settings(main);
        assertEquals(main.getColor(R.color.colorPrimaryDark), main.getWindow().getStatusBarColor());
        TextView cache = v.findViewById(R.id.text_view_cache_value);
        assertEquals("Cache: 2 kB", cache.getText().toString());
        v.findViewById(R.id.linear_layout_clea_cache).performClick();
        // Tapping the clear-cache row deletes the cache files and refreshes the label to zero.
        assertEquals("Cache: 0 Bytes", cache.getText().toString());
        assertEquals("1.0", ((TextView) v.findViewById(R.id.text_view_version)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.ll_consent).getVisibility());
        assertEquals("market://details?id=com.selratix.laguguyonwaton", click(v, R.id.tv_rateapp).getDataString());
        Intent share = click(v, R.id.tv_shareapp);
        assertEquals(Intent.ACTION_SEND + " text/plain Music Player - " + STORE,
                share.getAction() + " " + share.getType() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(main.getString(R.string.play_more_apps), click(v, R.id.tv_moreapp).getDataString());
        assertEquals(PolicyActivity.class.getName(), click(v, R.id.tv_privacy).getComponent().getClassName());
        assertEquals(SupportActivity.class.getName(), click(v, R.id.tv_disclaimer).getComponent().getClassName());
    }

    @Test
    public void rateOpensTheWebStoreWithoutAMarketApp() {
        View v = settings(Host.launch());
        // With activity checking on, an intent that nothing resolves can't be started. Only the
        // web store URL is registered, so the market link has no handler and the rate tap ends on
        // STORE.
        shadowOf(Host.app()).checkActivities(true);
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), new ResolveInfo());
        assertEquals(STORE, click(v, R.id.tv_rateapp).getDataString());
    }

    @Test
    public void consentRowInTheEeaStoresTheSwitchAndOpensTheForm() {
        ConsentInformation consent = ConsentInformation.getInstance(Host.app());
        // A debug geography of EEA makes the consent SDK treat the device as being in the EEA. The
        // row then shows, and the stored PERSONALIZED status shows as a checked switch.
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        View v = settings(Host.launch());
        CompoundButton consentSwitch = v.findViewById(R.id.switch_consent);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_consent).getVisibility());
        assertTrue(consentSwitch.isChecked());
        // Unchecking stores NON_PERSONALIZED and checking again stores PERSONALIZED, so the switch
        // writes straight through to ConsentInformation.
        consentSwitch.performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        consentSwitch.performClick();
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
        assertTrue(ShadowLog.getLogsForTag("errorDescription").isEmpty());
        v.findViewById(R.id.ll_consent).performClick();
        Host.idle(0);
        // Tapping the row and idling produces exactly one log entry under "errorDescription";
        // before the tap there were none.
        assertEquals(1, ShadowLog.getLogsForTag("errorDescription").size());
    }

    @Test
    public void sizesAreFormattedAndCacheTreesSummedAndDeleted() throws Exception {
        assertEquals("0 Bytes", SettingsFragment.formatSize(0));
        assertEquals("500 Bytes", SettingsFragment.formatSize(500));
        // Sizes under 1024 stay in bytes. 1536 / 1024 = 1.5 gives "1.5 kB", and 1048576 is 1024 ×
        // 1024, which gives "1 MB" with no decimals.
        assertEquals("1.5 kB", SettingsFragment.formatSize(1536));
        assertEquals("1 MB", SettingsFragment.formatSize(1048576));
        File root = new File(Host.app().getFilesDir(), "tree");
        write(new File(root, "a.bin"), 100);
        write(new File(root, "sub/deep/b.bin"), 23);
        new File(root, "empty").mkdirs();
        // The sum walks nested folders: 100 + 23 = 123, and the empty folder adds nothing.
        assertEquals(123, new SettingsFragment().calculateSize(root));
        assertTrue(SettingsFragment.deleteRecursive(root));
        assertFalse(root.exists());
        // deleteRecursive returns false both for a path that no longer exists and for null.
        assertFalse(SettingsFragment.deleteRecursive(root));
        assertFalse(SettingsFragment.deleteRecursive(null));
    }
}
