/*
 * Robolectric tests of the playback rules: duration text parsing, percentage and position maths,
 * time formatting, and shuffle, repeat and track-end behaviour. The arithmetic test calls
 * AppHelper directly, and what formatTime prints depends on what GlobalState.songs holds, so the
 * order of its adds matters. The other tests call playRow first, which launches the main screen,
 * taps a song row, delivers the started service and idles. Only after that do they drive the
 * player through its notification actions, the repeat and shuffle buttons, or by letting a track
 * run out.
 */
package com.selratix.laguguyonwaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.model.Song;

import com.selratix.utils.AppHelper;
import com.selratix.utils.GlobalState;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that playback rests on: durations, percentages, time text, shuffle and track ends. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    private Activity main;

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * Starts the song at the given row of the latest list, leaving main pointing at the launched
     * activity. Later steps read GlobalState.currentIndex and the player service that this start
     * creates.
     */
    private void playRow(int row) {
        main = Host.launch();
        ((RecyclerView) main.findViewById(R.id.rv_latest)).getChildAt(row).performClick();
        Host.deliverServices();
        // Moves Host's clock 600 ms so the work posted by the tap and the service start runs
        // before the test goes on.
        Host.idle(600);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tv_max_title)).getText().toString();
    }

    @Test
    public void durationsPercentagesAndTimeText() {
        AppHelper helper = new AppHelper(Host.app());
        // A dot and a colon are both read as separators, so "3.25" and "03:25" are both 3 min 25
        // s, which is 205000 ms.
        assertEquals(205000, helper.parseDurationMillis("3.25"));
        assertEquals(205000, helper.parseDurationMillis("03:25"));
        // With three fields the first one is hours: 1 h 2 min 3 s gives 3600000 + 120000 + 3000 =
        // 3723000.
        assertEquals(3723000, helper.parseDurationMillis("1.02.03"));
        assertEquals(3723000, helper.parseDurationMillis("1:02:03"));
        assertEquals(49, helper.percentOf(102500, 205000));
        // Half of 125000 is 62500, but the call returns 62000, so the position comes back on a
        // whole second.
        assertEquals(62000, helper.toPositionMillis(50, 125000));
        // The last Song argument is the duration text that formatTime looks at below.
        GlobalState.songs.add(new Song("1", "a", "u", "i", "t", "03:25"));
        assertEquals("01:05", helper.formatTime(65000));
        // While the only song has a minutes:seconds duration, the hours are left out: 3723000 ms
        // prints as its minutes and seconds, "02:03".
        assertEquals("02:03", helper.formatTime(3723000));
        GlobalState.songs.add(0, new Song("2", "a", "u", "i", "t", "1:02:03"));
        // Once a song with an hours part sits first in the list, both values print as h:mm:ss, so
        // 65 s becomes "0:01:05".
        assertEquals("1:02:03", helper.formatTime(3723000));
        assertEquals("0:01:05", helper.formatTime(65000));
    }

    @Test
    public void shufflePicksEverySongOfTheQueueAndNoOther() throws Exception {
        playRow(0);
        main.findViewById(R.id.iv_music_shuffle).performClick();
        // actions[2] is used as next and actions[0] as previous, and each send is followed by
        // delivering the service intents.
        Notification n = shadowOf(Host.service.get()).getLastForegroundNotification();
        Set<Integer> next = new TreeSet<>(), previous = new TreeSet<>();
        for (int i = 0; i < 100; i++) {
            n.actions[2].actionIntent.send();
            Host.deliverServices();
            next.add(GlobalState.currentIndex);
            n.actions[0].actionIntent.send();
            Host.deliverServices();
            previous.add(GlobalState.currentIndex);
        }
        // Across 100 rounds, next and previous must each land on all five queue indices and on
        // nothing outside 0–4. The TreeSet sorts them, so the order they were visited in doesn't
        // matter.
        assertEquals("[0, 1, 2, 3, 4]", next.toString());
        assertEquals("[0, 1, 2, 3, 4]", previous.toString());
    }

    @Test
    public void trackEndPlaysTheNextTheSameOrARandomSong() {
        playRow(3);
        // Running one second past the song length ends row 3, and without repeat or shuffle the
        // following index, 4, plays.
        Host.idle(Host.SONG_MILLIS + 1000);
        assertEquals(4, GlobalState.currentIndex);
        assertEquals("Long Night Over Brightwater", title());

        main.findViewById(R.id.iv_music_repeat).performClick();
        Host.idle(Host.SONG_MILLIS + 1000);
        assertEquals(4, GlobalState.currentIndex);
        // With repeat on, the track end replays index 4 from the start, so the player is playing
        // within its first two seconds.
        assertTrue(PlayerService.player.isPlaying() && PlayerService.player.getCurrentPosition() < 2000);

        // The second tap takes repeat off again before shuffle is turned on.
        main.findViewById(R.id.iv_music_repeat).performClick();
        main.findViewById(R.id.iv_music_shuffle).performClick();
        boolean jumped = false;
        for (int i = 0; i < 10; i++) {
            int before = GlobalState.currentIndex;
            Host.idle(Host.SONG_MILLIS + 1000);
            // Without shuffle the next index is (before + 1) % 5, so 4 would wrap to 0. The test
            // only needs one of ten track ends to land elsewhere.
            jumped |= GlobalState.currentIndex != (before + 1) % 5;
            // After every jump the title shown on screen must match the song at the new index.
            assertEquals(GlobalState.songs.get(GlobalState.currentIndex).getTitle(), title());
        }
        assertTrue(jumped);
    }
}
