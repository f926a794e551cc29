/*
 * Drives MainActivity's player through row taps, the mini and full controls, the song pager, the
 * volume popup, notification actions, media-button broadcasts, interruptions and activity
 * teardown. click and send hand any started service intents to PlayerService through
 * Host.deliverServices, then wait out the player's prepare time. State is read from view texts,
 * the resource ids of drawables, the static player, GlobalState, and the service's foreground
 * notification.
 */
package com.selratix.laguguyonwaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selratix.utils.GlobalState;
import com.selratix.utils.MediaButtonIntentReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** Playback jobs 5, 6, 7, 9, 10, 11 and 12, used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    private Activity main;

    /**
     * Launch is left to each test because the last test builds MainActivity directly, without the
     * splash screen.
     */
    @Before
    public void setUp() {
        Host.setUp();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * This returns the resource id the drawable was made from, so icons can be compared with
     * R.drawable values.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks a view and lets the service take the intent and prepare. */
    private void click(View view) {
        view.performClick();
        Host.deliverServices();
        // The 600 ms wait is longer than PREPARE_MILLIS (500), so playback has started by the time
        // the test looks.
        Host.idle(600);
    }

    private void playRow(int row) {
        // This taps the row-th child of the All Songs list as laid out at launch.
        click(((RecyclerView) main.findViewById(R.id.rv_latest)).getChildAt(row));
    }

    /**
     * The drag starts at the left padding, where progress is 0, then moves to and lifts at width *
     * fraction, along the bar's vertical middle.
     */
    private static void drag(View bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() * fraction, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() * fraction, y, 0));
    }

    private void send(PendingIntent intent) throws PendingIntent.CanceledException {
        // The pending intent usually starts the service, so its intent is delivered and the player
        // given time to prepare.
        intent.send();
        Host.deliverServices();
        Host.idle(600);
    }

    @Test
    public void rowClickPlaysAndShowsTheSongOnceReady() {
        main = Host.launch();
        ((RecyclerView) main.findViewById(R.id.rv_latest)).getChildAt(1).performClick();
        // The intent is delivered but the looper has not run, so the title must not change until
        // the player is prepared.
        Host.deliverServices();
        assertFalse(text(R.id.tv_min_title).equals("Paper Lanterns"));
        Host.idle(600);
        assertEquals("Paper Lanterns", text(R.id.tv_min_title));
        assertEquals("The Quiet Orchards", text(R.id.tv_min_artist));
        assertEquals("Paper Lanterns", text(R.id.tv_max_title));
        assertEquals("The Quiet Orchards", text(R.id.tv_max_artist));
        // Row 1 plays as track 2 of 5, and its duration "04:02" is shown as the total time.
        assertEquals("2/5", text(R.id.tv_music_song_count));
        assertEquals("04:02", text(R.id.tv_music_total_time));
        assertEquals(R.drawable.pause, icon(R.id.iv_music_play));
        assertEquals(R.drawable.ic_pause, icon(R.id.iv_min_play));
        assertTrue(PlayerService.player.isPlaying());
        // A minute later the wake lock is still held and the service is still in the foreground.
        Host.idle(61000);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification n = shadowOf(Host.service.get()).getLastForegroundNotification();
        assertFalse(shadowOf(Host.service.get()).isForegroundStopped());
        assertEquals("Paper Lanterns", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The Quiet Orchards", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, n.actions.length);
        // The notification has four actions in a fixed order: previous, pause, next, close. Later
        // tests rely on those indices.
        assertEquals("Previous Pause Next Close", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title + " " + n.actions[3].title);
    }

    @Test
    public void controlsPlayPauseSkipTintSeekAndFollowTheTime() {
        main = Host.launch();
        playRow(0);
        // The full-size and mini play buttons both toggle playback, and each toggle updates both
        // icons.
        click(main.findViewById(R.id.iv_music_play));
        assertFalse(PlayerService.player.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.iv_music_play));
        assertEquals(R.drawable.ic_plays, icon(R.id.iv_min_play));
        click(main.findViewById(R.id.iv_min_play));
        assertTrue(PlayerService.player.isPlaying());
        assertEquals(R.drawable.pause, icon(R.id.iv_music_play));
        // Previous from track 1 wraps around to track 5, and next from track 5 wraps around to
        // track 1.
        click(main.findViewById(R.id.iv_music_previous));
        assertEquals("Long Night Over Brightwater", text(R.id.tv_max_title));
        assertEquals("5/5", text(R.id.tv_music_song_count));
        click(main.findViewById(R.id.iv_min_next));
        assertEquals("Morning Tide", text(R.id.tv_max_title));
        click(main.findViewById(R.id.iv_music_next));
        assertEquals("Paper Lanterns", text(R.id.tv_max_title));
        click(main.findViewById(R.id.iv_min_previous));
        assertEquals("1/5", text(R.id.tv_music_song_count));
        assertTrue(PlayerService.player.isPlaying());

        int accent = ContextCompat.getColor(main, R.color.colorAccent);
        int white = ContextCompat.getColor(main, R.color.white);
        ImageView shuffle = main.findViewById(R.id.iv_music_shuffle);
        ImageView repeat = main.findViewById(R.id.iv_music_repeat);
        // Turning shuffle and repeat on tints them with colorAccent, and turning them off again
        // tints them white.
        click(shuffle);
        click(repeat);
        assertEquals(new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_ATOP), shuffle.getColorFilter());
        assertEquals(new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_ATOP), repeat.getColorFilter());
        assertTrue(GlobalState.isShuffle && GlobalState.isRepeat);
        click(shuffle);
        click(repeat);
        assertEquals(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_ATOP), shuffle.getColorFilter());
        assertFalse(GlobalState.isShuffle || GlobalState.isRepeat);

        SeekBar bar = main.findViewById(R.id.seekbar_music);
        drag(bar, 0.5f);
        Host.deliverServices();
        assertTrue(Math.abs(bar.getProgress() - 50) <= 2);
        // The position is computed in whole seconds: progress 50 gives 50*205 = 10250, divided by
        // 100 is 102, times 1000 is 102000 ms, shown as 01:42.
        assertEquals(bar.getProgress() * 205 / 100 * 1000L, PlayerService.player.getCurrentPosition());
        Host.idle(1000);
        // After one more second the time reads 01:43. Ten seconds later it reads 01:53, and 113000
        // / 205000 puts the mini bar at about 55.
        assertTrue(text(R.id.tv_music_time).startsWith("01:4"));
        Host.idle(10000);
        assertTrue(text(R.id.tv_music_time).startsWith("01:5"));
        assertEquals(55, ((SeekBar) main.findViewById(R.id.seekbar_min)).getProgress(), 2);
    }

    @Test
    public void swipingShowsAnotherSongAndItsPlayIconPlaysIt() {
        main = Host.launch();
        playRow(0);
        ViewPager pager = main.findViewById(R.id.viewPager_song);
        pager.beginFakeDrag();
        // Dragging left by 70% of the width moves the pager to a later page.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        Host.idle(1000);
        int page = pager.getCurrentItem();
        assertTrue(page > 0);
        assertEquals(GlobalState.songs.get(page).getTitle(), text(R.id.tv_music_title));
        assertEquals((page + 1) + "/5", text(R.id.tv_music_song_count));
        // Swiping only changes what the pager shows: the mini and full titles still name the
        // playing song, no service is started, and currentIndex stays at 0.
        assertEquals("Morning Tide", text(R.id.tv_max_title));
        assertNull(shadowOf(Host.app()).peekNextStartedService());
        assertEquals(0, GlobalState.currentIndex);

        // Each page's view is tagged "myview" plus its index, and its play icon makes that page's
        // song the current one.
        click(pager.findViewWithTag("myview" + page).findViewById(R.id.iv_vp_play));
        assertEquals(page, GlobalState.currentIndex);
        assertEquals(GlobalState.songs.get(page).getTitle(), text(R.id.tv_max_title));
        assertTrue(PlayerService.player.isPlaying());
    }

    @Test
    public void volumeButtonOpensThePopupAboveItsButtonAndSetsTheVolume() {
        main = Host.launch();
        View button = main.findViewById(R.id.iv_music_volume);
        button.performClick();
        Host.idle(100);
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        int[] anchor = new int[2], content = new int[2];
        button.getLocationOnScreen(anchor);
        popup.getContentView().getLocationOnScreen(content);
        // The popup sits fully above its button: the bottom of its content is at or above the
        // button's top.
        assertTrue(content[1] + popup.getContentView().getHeight() <= anchor[1]);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        drag(popup.getContentView().findViewById(R.id.seekbar_volume), 0.5f);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Half a drag sets the music stream to within one step of half its maximum.
        assertTrue(Math.abs(audio.getStreamVolume(AudioManager.STREAM_MUSIC) - max / 2) <= 1);
    }

    @Test
    public void notificationActionsContentIntentAndMediaButton() throws Exception {
        main = Host.launch();
        playRow(0);
        Notification n = shadowOf(Host.service.get()).getLastForegroundNotification();
        // Sending action 2 skips forward, action 0 goes back, and action 1 pauses.
        send(n.actions[2].actionIntent);
        assertEquals("Paper Lanterns", text(R.id.tv_max_title));
        send(n.actions[0].actionIntent);
        assertEquals("Morning Tide", text(R.id.tv_max_title));
        send(n.actions[1].actionIntent);
        assertFalse(PlayerService.player.isPlaying());

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        Host.app().sendOrderedBroadcast(button, null);
        Host.idle(10);
        Intent other = new Intent("other").setClass(Host.app(), MediaButtonIntentReceiver.class).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        Host.app().sendOrderedBroadcast(other, null);
        Host.idle(10);
        // Neither a key-up media button nor a different action sent to the receiver starts any
        // service.
        assertNull(shadowOf(Host.app()).peekNextStartedService());
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        Host.app().sendOrderedBroadcast(button, null);
        Host.idle(10);
        // Only a key-down play/pause media button queues ACTION_TOGGLE, and delivering it resumes
        // playback.
        assertEquals("action.ACTION_TOGGLE", shadowOf(Host.app()).peekNextStartedService().getAction());
        Host.deliverServices();
        assertTrue(PlayerService.player.isPlaying());

        // The notification's content intent opens SplashActivity with GlobalState.isReady set.
        n.contentIntent.send();
        Activity splash = Host.nextActivity();
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(GlobalState.isReady);

        send(n.actions[3].actionIntent);
        // Close stops the service, so deliverServices destroys it, and the static player is
        // cleared.
        assertNull(Host.service);
        assertNull(PlayerService.player);
    }

    @Test
    public void callNoisyOutputAndFocusLossPause() {
        main = Host.launch();
        playRow(0);
        // A ringing call pauses playback.
        Host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        Host.idle(10);
        assertFalse(PlayerService.player.isPlaying());
        click(main.findViewById(R.id.iv_music_play));
        // A becoming-noisy broadcast pauses playback and switches the play icon back.
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.idle(10);
        assertFalse(PlayerService.player.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.iv_music_play));
        click(main.findViewById(R.id.iv_music_play));
        assertTrue(PlayerService.player.isPlaying());
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Losing audio focus permanently, reported through the listener the service registered,
        // pauses playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(PlayerService.player.isPlaying());
    }

    @Test
    public void closingMainStopsTheServiceOnlyWhenNothingPlays() {
        // MainActivity is built directly here, so the splash screen is skipped.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        main = first.get();
        playRow(0);
        first.pause().stop().destroy();
        // Destroying the activity while a song plays neither starts nor stops the service, and
        // playback continues.
        assertNull(shadowOf(Host.app()).peekNextStartedService());
        assertTrue(PlayerService.player.isPlaying());

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        main = second.get();
        click(main.findViewById(R.id.iv_music_play));
        assertFalse(PlayerService.player.isPlaying());
        // The service is kept here because deliverServices clears Host.service once the service
        // stops.
        PlayerService service = Host.service.get();
        second.pause().stop().destroy();
        // After destroy with nothing playing, the service is stopped: it leaves the foreground,
        // and the player is released.
        Host.deliverServices();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(Host.service);
        assertNull(PlayerService.player);
    }
}
