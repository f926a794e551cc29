/*
 * Robolectric tests of the stores that favourites rest on. SongDatabase keeps song URLs in
 * encrypted form, reads them back decrypted through a new instance, and handles duplicates, nulls
 * and deletes. AppHelper's encrypt and decrypt round-trip across separate instances. PrefsStore
 * keeps a value across instances and returns empty text for a missing key. Every store is built on
 * the same application context, so a fresh instance sees what an earlier one wrote.
 */
package com.selratix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.music.model.Song;

/** The rules that favourites rest on: SongDatabase with the cipher, AppHelper's cipher, PrefsStore. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void songDatabaseStoresEncryptedAndReadsBackWithANewInstance() {
        SongDatabase db = new SongDatabase(context);
        Song song = new Song("7", "Ann", "https://e.com/a.mp3", "https://e.com/my art.jpg", "Don't Stop", "03:00");
        db.insertSong(song);
        // Inserting the same song twice adds two rows: the count below is 3, not 2.
        db.insertSong(song);
        db.insertSong(new Song("8", "Bo", "https://e.com/b.mp3", "https://e.com/b.jpg", "B", "01:00"));
        // A raw query skips the decryption, so it shows the stored url is not the plain text.
        Cursor raw = db.getReadableDatabase().rawQuery("SELECT url FROM song WHERE sid=?", new String[]{"7"});
        raw.moveToFirst();
        assertNotEquals("https://e.com/a.mp3", raw.getString(0));
        raw.close();

        // A fresh instance proves the songs come from storage rather than from the first instance.
        ArrayList<Song> read = new SongDatabase(context).getAllSongs();
        assertEquals(3, read.size());
        assertEquals("Don't Stop", read.get(0).getTitle());
        assertEquals("https://e.com/a.mp3", read.get(0).getUrl());
        // The space in the image URL comes back as %20.
        assertEquals("https://e.com/my%20art.jpg", read.get(0).getImageUrl());
        assertTrue(db.hasSong("7"));
        // hasSong(null) returns false rather than failing.
        assertFalse(db.hasSong(null));

        db.deleteSong("7");
        db.deleteSong(null);
        assertFalse(db.hasSong("7"));
        // Deleting sid "7" removes both duplicate rows, leaving only song "8"; deleting null has
        // no effect.
        assertEquals(1, db.getAllSongs().size());
        assertEquals("8", db.getAllSongs().get(0).getId());
    }

    @Test
    public void cipherRoundTripsAndTurnsTextThatIsNotCiphertextIntoTheCipherOfNull() {
        AppHelper cipher = new AppHelper(context);
        String enc = cipher.encrypt("https://e.com/a.mp3");
        assertNotEquals("https://e.com/a.mp3", enc);
        // A second instance decrypts what the first encrypted, so encryption does not depend on
        // which instance was used.
        assertEquals("https://e.com/a.mp3", new AppHelper(context).decrypt(enc));
        String wrong = cipher.decrypt("https://e.com/a.mp3");
        // Decrypting text that was never encrypted gives a value that itself decrypts to the
        // four-letter text "null".
        assertEquals("null", cipher.decrypt(wrong));
    }

    @Test
    public void prefsStoreGivesEmptyTextForAMissingKey() {
        PrefsStore prefs = new PrefsStore(context);
        // A key that was never stored reads as empty text, not null.
        assertEquals("", prefs.getPref("NOT_RATE_APP"));
        prefs.putPref("NOT_RATE_APP", "TRUE");
        assertEquals("TRUE", new PrefsStore(context).getPref("NOT_RATE_APP"));
    }
}
