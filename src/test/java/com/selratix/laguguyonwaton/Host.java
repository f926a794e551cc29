package com.selratix.laguguyonwaton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selratix.utils.EventBusHolder;
import com.selratix.utils.GlobalState;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, shared by the start and the tests: installs the Picasso provider, lets the
 * device play any audio URL, and delivers the activities and services that the app starts.
 */
public final class Host {

    /**
     * 205000 ms is 3 min 25 s, the length every song reports to the player.
     */
    public static final int SONG_MILLIS = 205000;
    /**
     * The tests idle 600 ms after a play, which covers this 500 ms prepare.
     */
    public static final int PREPARE_MILLIS = 500;
    public static ServiceController<PlayerService> service;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's static state (GlobalState,
     * the player, the event bus) is put back as a fresh process would have it.
     */
    public static void setUp() {
        // Picasso.get() takes its context from this provider; the authority is the package name
        // followed by ".com.squareup.picasso".
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selratix.laguguyonwaton.com.squareup.picasso");
        // Every data source is playable and gets the same length and prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, PREPARE_MILLIS));
        service = null;
        PlayerService.player = null;
        PlayerService.instance = null;
        GlobalState.songs.clear();
        GlobalState.label = GlobalState.updatePackageName = "";
        GlobalState.appStatus = "0";
        GlobalState.currentIndex = GlobalState.counter = GlobalState.adCounter = 0;
        GlobalState.adFrequency = 2;
        GlobalState.isVisible = GlobalState.isEnabled = GlobalState.showAd = GlobalState.adsEnabled = GlobalState.showAppOpenAd = true;
        GlobalState.isRepeat = GlobalState.isShuffle = GlobalState.isTrackLoaded = GlobalState.isFavoriteEnabled = false;
        GlobalState.isReady = GlobalState.showNativeAd = null;
        try {
            // Both statics are private; clearing them keeps subscribers registered in an earlier
            // test from receiving events.
            for (Field field : new Field[]{EventBus.class.getDeclaredField("defaultInstance"), EventBusHolder.class.getDeclaredField("bus")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the app started last, or returns null when it started none. */
    public static Activity nextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // A started intent with no component, such as an implicit view intent, counts as none.
        if (intent == null || intent.getComponent() == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs what the new activity posted during setup.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands every started service intent to PlayerService, creating it first, and ends a stopped one. */
    public static void deliverServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // The first intent creates the service; later ones reuse it until it is stopped.
            if (service == null) service = Robolectric.buildService(PlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
            // A stop recorded after a start ends the service, so the next start builds a fresh
            // one.
            if (shadowOf(app()).getNextStoppedService() != null) {
                service.destroy();
                service = null;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app from the launcher and waits out the splash; returns MainActivity. */
    public static Activity launch() {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle(3000);
        return nextActivity();
    }

    /** The texts that the screen shows, in tree order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
