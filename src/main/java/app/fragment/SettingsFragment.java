/*
 * Builds a settings screen whose rows open the store page, a share sheet, policy and support
 * screens, clear the app's cache and, for users that ConsentManager places in the EEA, switch ad
 * consent between personalized and non-personalized. onAttach keeps the hosting BaseActivity,
 * which onCreateView and the helpers use as context and window. Cache size is summed over the
 * internal and external cache directories by calculateSize, formatted by formatSize, and refreshed
 * in onResume and after clearing. The consent switch mirrors the status stored in
 * ConsentInformation through updateConsentState, both at creation and when ConsentManager reports
 * readiness, and writes the status back when the user toggles it.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.selratix.laguguyonwaton.BaseActivity;
import com.selratix.laguguyonwaton.PolicyActivity;
import com.selratix.laguguyonwaton.R;
import com.selratix.laguguyonwaton.SupportActivity;
import com.selratix.utils.AppHelper;
import com.selratix.utils.ConsentManager;

import app.music.listener.ConsentChangeListener;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Fragment that show Application Settings
 */
public class SettingsFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView; the host must be a BaseActivity, or the
     * cast there throws ClassCastException.
     */
    private BaseActivity activity;
    private ConsentManager consentHelper;
    private TextView cacheValue;
    private SwitchCompat consentSwitch;
    private TextView versionText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        AppHelper appHelper = new AppHelper(requireContext());
        // Layout direction and status bar colour are applied to the host window each time this
        // view is created.
        appHelper.applyRtlLayout(activity.getWindow());
        appHelper.applyStatusBarColor(activity.getWindow());
        // onConsentReady only re-syncs the switch from the stored status; the switch itself is
        // looked up a few lines below.
        consentHelper = new ConsentManager(activity, new ConsentChangeListener() {
            @Override
            public void onConsentReady() {
                updateConsentState();
            }
        });
        LinearLayout consent = (LinearLayout) rootView.findViewById(R.id.ll_consent);
        consentSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_consent);
        LinearLayout clearCache = rootView.findViewById(R.id.linear_layout_clea_cache);
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing deletes the cache directories themselves, then the size is
                    // recounted; any exception from either step is caught and logged, leaving the
                    // previous size text in place.
                    clearCache(getActivity());
                    updateCacheSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cacheValue = rootView.findViewById(R.id.text_view_cache_value);
        versionText = rootView.findViewById(R.id.text_view_version);
        showVersion();
        LinearLayout rateAppLayout = (LinearLayout) rootView.findViewById(R.id.tv_rateapp);
        LinearLayout shareAppLayout = (LinearLayout) rootView.findViewById(R.id.tv_shareapp);
        LinearLayout moreAppLayout = (LinearLayout) rootView.findViewById(R.id.tv_moreapp);
        LinearLayout privacyLayout = (LinearLayout) rootView.findViewById(R.id.tv_privacy);
        LinearLayout disclaimerLayout = (LinearLayout) rootView.findViewById(R.id.tv_disclaimer);
        // The consent row is shown only inside the EEA; elsewhere it is hidden and the switch
        // state is never synced.
        if (consentHelper.isInEea()) {
            updateConsentState();
        } else {
            consent.setVisibility(View.GONE);
        }

        // Attached after the first updateConsentState call, so that initial sync does not write a
        // status back; later setChecked calls from onConsentReady do reach this listener when they
        // change the checked state.
        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked maps to PERSONALIZED and unchecked to NON_PERSONALIZED, so toggling
                // never stores an unknown status.
                if (b) {
                    ConsentInformation.getInstance(requireContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                } else {
                    ConsentInformation.getInstance(requireContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
            }
        });

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = activity.getPackageName();
                try {
                    // Tries the store app's URI scheme first; ActivityNotFoundException means no
                    // app handles it, so the same package id is opened as a web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the app name followed by the store web page for this package
                // id.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.app_name) + " - "
                                + "http://play.google.com/store/apps/details?id=" + activity.getPackageName());
                startActivity(sendIntent);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, PolicyActivity.class);
                startActivity(i);
            }
        });

        disclaimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SupportActivity.class);
                startActivity(i);
            }
        });

        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            }
        });
        consent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentHelper.showConsentForm();
            }
        });

        // Runs after consentSwitch is assigned, because the tinting reads its thumb and track
        // drawables.
        tintSwitch();

        return rootView;
    }

    /**
     * Rows of states and colours pair by index: row 0, with the negated state_checked, matches an
     * unchecked switch and row 1 a checked one. The thumb changes colour with the state, while the
     * track uses black40 in both.
     */
    private void tintSwitch() {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] thumbColors = new int[]{
                ContextCompat.getColor(activity, R.color.colorPrimaryDark),
                ContextCompat.getColor(activity, R.color.colorAccent)
        };
        int[] trackColors = new int[]{
                ContextCompat.getColor(activity, R.color.black40),
                ContextCompat.getColor(activity, R.color.black40)
        };
        DrawableCompat.setTintList(
                DrawableCompat.wrap(consentSwitch.getThumbDrawable()),
                new ColorStateList(states, thumbColors)
        );
        DrawableCompat.setTintList(
                DrawableCompat.wrap(consentSwitch.getTrackDrawable()),
                new ColorStateList(states, trackColors)
        );
    }

    /**
     * Recomputed on every resume so the size reflects anything written to or removed from the
     * caches while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            updateCacheSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the internal and external cache trees; for example, 1,000 bytes plus 536 bytes gives
     * 1,536, shown as "1.5 kB".
     */
    @SuppressLint("SetTextI18n")
    private void updateCacheSize() {
        long appCacheSize = 0;
        appCacheSize += calculateSize(activity.getCacheDir());
        appCacheSize += calculateSize(activity.getExternalCacheDir());
        cacheValue.setText(getResources().getString(R.string.label_cache) + " " + formatSize(appCacheSize));
    }

    private void showVersion() {
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the internal cache tree first, then the external one; the boolean results of
     * deleteRecursive are ignored here.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
            deleteRecursive(context.getExternalCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first: children go before their directory, and the first failed deletion
     * returns false right away, leaving the remaining entries in place. A null path, or one that
     * is neither a file nor a directory, returns false.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Recursively adds up the lengths of regular files; directories themselves add nothing to the
     * total.
     */
    public long calculateSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file != null && file.isDirectory()) {
                length += calculateSize(file);
            } else if (file != null && file.isFile()) {
                length += file.length();
            }
        }
        return length;
    }

    /**
     * Picks the unit by powers of 1024: digitGroups is floor(log base 1024 of size). For 1536 that
     * is about 1.058, so 1, and 1536 / 1024 = 1.5 gives "1.5 kB"; 1023 gives group 0 and "1,023
     * Bytes". The "#,##0.#" pattern keeps at most one decimal and adds grouping separators.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Only PERSONALIZED checks the switch; every other stored status, including unknown, leaves it
     * unchecked.
     */
    private void updateConsentState() {
        if (ConsentInformation.getInstance(activity).getConsentStatus() == ConsentStatus.PERSONALIZED) {
            consentSwitch.setChecked(true);
        } else {
            consentSwitch.setChecked(false);
        }
    }
}
