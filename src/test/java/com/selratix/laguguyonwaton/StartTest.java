/*
 * Robolectric tests of startup. They check that launching reaches MainActivity with its song list
 * filled, and that the splash screen starts MainActivity after exactly three seconds. They also
 * check that the splash sets GlobalState.isReady when the intent carries "isnoti", and that the
 * mp3.db database already holds a song table after Host.setUp.
 */
package com.selratix.laguguyonwaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selratix.utils.GlobalState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void launcherReachesTheSongList() {
        Activity main = Host.launch();
        assertEquals(MainActivity.class, main.getClass());
        // Host.texts collects the visible text under the list; "Morning Tide" is one of the song
        // titles it should show.
        assertTrue(Host.texts(main.findViewById(R.id.rv_latest)).contains("Morning Tide"));
    }

    @Test
    public void splashOpensMainAfterThreeSecondsAndRecordsTheNotification() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).create().get();
        assertFalse(GlobalState.isReady);
        // At 2999 ms nothing has started yet, and peek leaves the queue as it is for the next
        // check.
        Host.idle(2999);
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        // One more millisecond reaches the 3 s mark, which starts MainActivity and finishes the
        // splash.
        Host.idle(1);
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking tests only for the CLEAR_TOP bit, so any other flags on the intent don't affect
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("isnoti", true)).create();
        // Creating the splash with "isnoti" set to true sets GlobalState.isReady; the first
        // splash, created without it, left the flag false.
        assertTrue(GlobalState.isReady);
    }

    @Test
    public void startupCreatesTheSongTable() {
        // The database is opened read-only and straight from its file, so the check sees what
        // startup created without going through the app's own code.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("mp3.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'song'", null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        db.close();
    }
}
