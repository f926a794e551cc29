/*
 * Hosts the music app's main screen. It has three tabs that swap fragments into one container, a
 * sliding player panel, a banner or update prompt, and an app-open ad. The ad is loaded and shown
 * through a loop: `loadInterstitialAd` stores the ad, `showInterstitialAd` shows it, and dismissal
 * clears it and starts the next load. The static `adOpened` flag stops that loop from showing
 * another ad until the exit dialog or `onDestroy` resets it. Back presses go to the panel first,
 * then the back stack, then an exit dialog that appears until the user rates above one star.
 */
package com.selratix.laguguyonwaton;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.FavoriteFragment;
import app.fragment.LatestFragment;
import app.fragment.SettingsFragment;
import app.music.listener.ConsentChangeListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.exoplayer2.Player;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.selratix.utils.AppHelper;
import com.selratix.utils.ConsentManager;
import com.selratix.utils.GlobalState;
import com.selratix.utils.PrefsStore;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements EventListener {

	public static String packageName;
	/**
	 * Static, so it survives recreation of the activity. It becomes true once an ad has shown and
	 * is cleared only on exit paths, which limits display to one ad until then.
	 */
	private static boolean adOpened;

	private AppOpenAd.AppOpenAdLoadCallback adLoadCallback;
	/**
	 * Holds the loaded app-open ad. Non-null means it is ready to show, and it is set back to null
	 * after a dismissal or a failed display.
	 */
	private AppOpenAd interstitialAd = null;

	AppHelper uiHelper;
	FragmentManager fragmentManager;

	ConsentManager updateManager;

	/**
	 * Bottom sheet offering to leave, to view more apps, or to rate. Every button path dismisses
	 * it and clears `adOpened`.
	 */
	private void showExitDialog() {
		final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
		View view = getLayoutInflater().inflate(R.layout.exitdialog, null);
		dialog.setContentView(view);

		PrefsStore prefs = new PrefsStore(getApplicationContext());

		RatingBar ratingBar = (AppCompatRatingBar) view.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
		LinearLayout layoutRate = view.findViewById(R.id.linear_layout_rate);
		Button later = view.findViewById(R.id.later);
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				adOpened = false;
				finish();
			}
		});

		Button play_more = view.findViewById(R.id.more);
		play_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				adOpened = false;
				try {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getResources().getString(R.string.play_more_apps))));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				finish();
			}
		});

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only user touches count, so setting a rating from code never opens the store.
				if (fromUser) {
					// A rating of 2 or more opens the store listing and records `NOT_RATE_APP`, so
					// later back presses skip this dialog. A rating of 1 only hides the rate row.
					if (rating > 1) {
						try {
							startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						prefs.putPref("NOT_RATE_APP", "TRUE");
					} else {
						layoutRate.setVisibility(View.GONE);
					}
					dialog.dismiss();
				}
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});
		dialog.show();
	}

	private void showDefaultFragment() {
		replaceFragment(new LatestFragment(), fragmentManager);
	}

	/**
	 * Positions follow the order tabs are added in `onCreate` (0 All Songs, 1 Favorite, 2
	 * Settings). Any other position leaves the current fragment.
	 */
	private void showTabFragment(int position) {
		switch (position) {
			case 0:replaceFragment(new LatestFragment(), fragmentManager);
				break;
			case 1:replaceFragment(new FavoriteFragment(), fragmentManager);
				break;
			case 2:replaceFragment(new SettingsFragment(), fragmentManager);
				break;
		}
	}

	/**
	 * Returns early if an ad is already held, to avoid a duplicate request. On load it shows the
	 * ad at once. A failed load does nothing, so the next attempt comes from `onResume` or a later
	 * `showInterstitialAd` call.
	 */
	public void loadInterstitialAd() {
		if (isInterstitialLoaded()) return;

		adLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

			@Override
			public void onAdLoaded(AppOpenAd interstitialAd) {
				MainActivity.this.interstitialAd = interstitialAd;
				showInterstitialAd();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {

			} 
		};

		AdRequest adRequest = new AdRequest.Builder().build();
		AppOpenAd.load(this, GlobalState.appOpenAdUnitId, adRequest, 1, adLoadCallback);
	}

	@Override
	public void onBackPressed() {
		// The order matters: an expanded player panel collapses first, then fragment back-stack
		// entries pop, and only then does the exit flow run.
		if (slidingPanel.getPanelState().equals( SlidingUpPanelLayout.PanelState.EXPANDED)){
			slidingPanel.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else if(fragmentManager.getBackStackEntryCount() !=0){
			super.onBackPressed();
		} else {
			PrefsStore prefs = new PrefsStore(getApplicationContext());
			// If the pref holds anything but `"TRUE"`, the exit dialog appears in place of the
			// normal back behaviour.
			if (prefs.getPref("NOT_RATE_APP").equals("TRUE")) {
				super.onBackPressed();
			} else {
				showExitDialog();
			}
		}
	}

	private void showUpdateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Hello, an update is available. Update your application?");
		alert.setTitle("New Update");
		// Not cancelable and has only a positive button, so the only way out is opening the store
		// for `GlobalState.updatePackageName` and finishing.
		alert.setCancelable(false);

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + GlobalState.updatePackageName)));
				finish();
			}
		});
		alert.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout frameLayout = findViewById(R.id.content_frame);
		// The layout is inflated into the base activity's `content_frame` rather than set with
		// `setContentView`.
		getLayoutInflater().inflate(R.layout.activity_main, frameLayout);

		packageName = getApplication().getPackageName();
		GlobalState.isFavoriteEnabled = true;

		uiHelper = new AppHelper(this);
		uiHelper.applyRtlLayout(getWindow());

		fragmentManager = getSupportFragmentManager();
		updateManager = new ConsentManager(this, new ConsentChangeListener() {
			@Override
			public void onConsentReady() {
			}
		});
		// Both branches request consent info, so the network check does not change what happens
		// here.
		if (uiHelper.isNetworkAvailable()) {
			updateManager.requestConsentInfo();
		} else {
			updateManager.requestConsentInfo();
		}
		showDefaultFragment();

		TabLayout tabLayout = findViewById(R.id.tab_layout);
		TabLayout.Tab all = tabLayout.newTab();
		all.setText("All Songs");
		tabLayout.addTab(all);

		TabLayout.Tab favorite = tabLayout.newTab();
		favorite.setText("Favorite");
		tabLayout.addTab(favorite);

		TabLayout.Tab settings = tabLayout.newTab();
		settings.setText("Settings");
		tabLayout.addTab(settings);

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showTabFragment(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// When `appStatus` is `"1"`, the update dialog replaces the banner. Otherwise the banner
		// is added only if `showAd` is set.
		if (GlobalState.appStatus.equals("1")) {
			showUpdateDialog();

		} else {
			if (GlobalState.showAd) {
				LinearLayout lay_ads = findViewById(R.id.lay_adView);
				uiHelper.addAdBanner(lay_ads);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Player player = PlayerService.player;
		// Playback is stopped only when the player exists but is paused. A playing player keeps
		// the service running after the activity is gone.
		if (player != null && !player.getPlayWhenReady()) {
			adOpened = false;
			Intent _intent = new Intent(getApplicationContext(), PlayerService.class);
			_intent.setAction("action.ACTION_STOP");
			startService(_intent);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Tries to show an ad on each resume when enabled. If none is held, this starts a load
		// whose callback then shows it.
		if (GlobalState.showAppOpenAd) {
			showInterstitialAd();
		}
			super.onResume();
	}

	public boolean isInterstitialLoaded() {
		return (interstitialAd != null);
	}


	public void replaceFragment(Fragment fragment, FragmentManager fragmentManager) {

		// The count is read before any pop takes effect, so with two back-stack entries, two pops
		// are queued. This clears the stack so tab switches never stack up history.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			fragmentManager.popBackStack();
		}

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.replace(R.id.fragment, fragment);
		fragmentTransaction.commit();
	}

	public void showInterstitialAd() {
		// Once an ad has been shown, `adOpened` routes later calls to the else branch. That branch
		// only loads, and it returns early when an ad is already held.
		if (!adOpened && isInterstitialLoaded()) {
			FullScreenContentCallback mFullScreenContentCallback =  new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// After dismissal the ad is cleared and a new one loaded. When it arrives,
					// `showInterstitialAd` sees `adOpened` true and keeps it for later instead of
					// showing it.
					interstitialAd = null;
					loadInterstitialAd();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					interstitialAd = null;
				}

				@Override
				public void onAdShowedFullScreenContent() {
					adOpened = true;
				}
			};
			interstitialAd.setFullScreenContentCallback(mFullScreenContentCallback);
			interstitialAd.show(this);
		} else {
			loadInterstitialAd();
		}
	}
}
