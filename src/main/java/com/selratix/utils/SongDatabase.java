/*
 * Keeps saved songs in the "song" table of the SQLite file mp3.db, which the constructor opens
 * writable once and holds for the object's life. insertSong escapes apostrophes in the title and
 * encrypts the audio and image URLs with an AppHelper built on the "favorite" key. getAllSongs
 * reverses the title escape and the encryption. Rows are matched and removed by the song's sid.
 */
package com.selratix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.music.model.Song;

public class SongDatabase extends SQLiteOpenHelper {

    private final SQLiteDatabase db;
    private final AppHelper cipher;
    private final String[] columns = new String[]{"id", "sid", "title", "artist", "duration", "url", "image_small"};


    public SongDatabase(Context context) {

        super(context, "mp3.db", null, 5);
        cipher = new AppHelper(context);
        // Opening the database writable here runs onCreate on first use, which creates the table.
        db = this.getWritableDatabase();

    }

    public void insertSong(Song song) {
        // Apostrophes become %27, which getAllSongs restores; spaces in the image URL become %20
        // and stay encoded.
        String title = song.getTitle().replace("'", "%27");
        String url = cipher.encrypt(song.getUrl());
        String imageSmall = cipher.encrypt(song.getImageUrl().replace(" ", "%20"));
        ContentValues values;
        values = new ContentValues();
        values.put("sid", song.getId());
        values.put("title", title);
        values.put("artist", song.getArtist());
        values.put("duration", song.getDuration());
        values.put("url", url);
        values.put("image_small", imageSmall);
        // No sid check happens here, so inserting the same song twice stores two rows.
        db.insert("song", null, values);
    }

    public Boolean hasSong(String sid) {
        // a null id never matches a stored row
        if (sid == null)
            return false;
        Cursor cursor = db.query("song", columns, "sid=?", new String[]{sid}, null, null, null);
        Boolean result = (cursor != null && cursor.getCount() > 0);
        if (cursor != null)
            cursor.close();
        return result;
    }

    public ArrayList<Song> getAllSongs() {
        ArrayList<Song> songList = new ArrayList<>();
        String url;
        String imageSmall;
        String sid;
        String artist;
        String title;
        String duration;
        Cursor cursor = null;
        try {
            cursor = db.query("song", columns, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // A value that fails to decrypt becomes the ciphertext of "null" returned by
                    // AppHelper.decrypt, and the list is still built.
                    url = cipher.decrypt(cursor.getString(cursor.getColumnIndex("url")));
                    imageSmall = cipher.decrypt(cursor.getString(cursor.getColumnIndex("image_small")));
                    sid = cursor.getString(cursor.getColumnIndex("sid"));
                    artist = cursor.getString(cursor.getColumnIndex("artist"));
                    title = cursor.getString(cursor.getColumnIndex("title")).replace("%27", "'");
                    duration = cursor.getString(cursor.getColumnIndex("duration"));
                    Song song = new Song(sid, artist, url, imageSmall, title, duration);
                    song.setState(0);
                    songList.add(song);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any other error is printed and the songs read so far are returned; the cursor is
            // closed in both cases.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return songList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An error while creating the table is only printed.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS song(id integer PRIMARY KEY AUTOINCREMENT,sid TEXT," +
                    "title TEXT,artist TEXT,duration TEXT,url TEXT,image_small TEXT);");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Does nothing, so raising the version from 5 keeps the existing table and its rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public void deleteSong(String sid) {
        if (sid == null)
            return;
        // Removes every row with this sid, duplicates included.
        db.delete("song", "sid=?", new String[]{sid});
    }
}
