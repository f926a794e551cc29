/*
 * Each test resets the app's static state, launches through the splash screen, and then drives
 * MainActivity with tab selections and row taps. It checks what the screen shows through
 * Host.texts and checks the queue through GlobalState. Lists get a forced measure and layout so
 * their rows exist as children before they are read or clicked.
 */
package com.selratix.laguguyonwaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selratix.utils.GlobalState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.fragment.FavoriteFragment;
import app.fragment.LatestFragment;
import app.fragment.SettingsFragment;

/** Jobs 3, 4 and 8: the tabs, the All Songs list and the favourites, used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private Activity main;

    @Before
    public void setUp() {
        // The reset must run before launch, because launching reads GlobalState and the static
        // player.
        Host.setUp();
        main = Host.launch();
    }

    /**
     * Selecting a tab only schedules the fragment change; tab returns whichever fragment then sits
     * in the R.id.fragment container.
     */
    private Fragment tab(int i) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(i).select();
        // Zero milliseconds runs the pending main-looper work, including the fragment commit,
        // without moving the clock.
        Host.idle(0);
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Lays the list out tall enough for every row. */
    private RecyclerView rows(int id) {
        RecyclerView list = main.findViewById(id);
        // At 3000 px tall all five 'row_song' rows fit on screen, so child index n is the row for
        // song n.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 3000);
        return list;
    }

    private void play(int id, int row) {
        // The list is laid out again first, so the tapped row reflects its latest bind.
        rows(id).getChildAt(row).performClick();
        Host.deliverServices();
        // The 600 ms wait is longer than PREPARE_MILLIS (500), so the player has finished
        // preparing by the time the test reads its state.
        Host.idle(600);
    }

    private String text(int id) {
        return Host.texts(main.findViewById(id)).toString();
    }

    @Test
    public void tabsSwapTheFragments() {
        // The three tabs appear in order: All Songs, Favorite, Settings.
        assertEquals("[All Songs, Favorite, Settings]", text(R.id.tab_layout));
        assertTrue(tab(1) instanceof FavoriteFragment);
        assertTrue(tab(2) instanceof SettingsFragment);
        assertTrue(tab(0) instanceof LatestFragment);
    }

    @Test
    public void allSongsListsTheCatalogAndMarksThePlayingRow() {
        // Each of the five rows contributes three texts in order: title, artist, duration.
        assertEquals("[Morning Tide, Lina Marovel, 03:25, Paper Lanterns, The Quiet Orchards, 04:02, Glass River Road, Tomas Everlyn, 02:58, "
                + "Static Summer, Neon Fieldhouse, 03:47, Long Night Over Brightwater, Mira Castellane, 12:14]", Host.texts(rows(R.id.rv_latest)).toString());
        play(R.id.rv_latest, 2);
        // Laying the list out again rebinds the rows, so the playing mark reflects song 2 now
        // playing.
        RecyclerView list = rows(R.id.rv_latest);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_song_playing).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_song_playing).getVisibility());
    }

    @Test
    public void retryOnTheErrorViewLoadsTheSongsAgain() throws Exception {
        LatestFragment latest = (LatestFragment) tab(0);
        // The fragment's list and error message are set through reflection to reach the empty
        // state without a failed load.
        Field songs = LatestFragment.class.getDeclaredField("songs"), error = LatestFragment.class.getDeclaredField("errorMessage");
        songs.setAccessible(true);
        error.setAccessible(true);
        ((List<?>) songs.get(latest)).clear();
        error.set(latest, main.getString(R.string.err_no_songs_found));
        latest.updateEmptyView();
        assertEquals("[No songs found, Retry]", text(R.id.fl_empty));
        assertEquals(View.GONE, main.findViewById(R.id.rv_latest).getVisibility());
        // Retry hides the empty view, and the list comes back with all five rows.
        main.findViewById(R.id.btn_empty_try).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(5, rows(R.id.rv_latest).getChildCount());
    }

    @Test
    public void heartStoresTheSongAndTheFavoriteTabPlaysIt() {
        play(R.id.rv_latest, 1);
        ImageView heart = main.findViewById(R.id.iv_max_fav);
        // The heart toggles the playing song: the first tap adds it, the second removes it, the
        // third adds it again. Each change shows a toast and swaps the icon.
        heart.performClick();
        assertEquals(main.getString(R.string.added_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_bold, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(main.getString(R.string.removed_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        play(R.id.rv_latest, 2);
        // Favourites now hold song 1 and then song 2, which is the order the Favorite tab lists
        // them.
        heart.performClick();
        tab(1);
        assertEquals("[Paper Lanterns, The Quiet Orchards, 04:02, Glass River Road, Tomas Everlyn, 02:58]", Host.texts(rows(R.id.rv_song_by_cat)).toString());
        play(R.id.rv_song_by_cat, 0);
        // Playing from the Favorite tab hands the queue to the favourites, which is recorded in
        // GlobalState.label.
        assertEquals("fav", GlobalState.label);
        assertEquals("https://example.com/audio/song2.mp3", GlobalState.songs.get(GlobalState.currentIndex).getUrl());
        assertEquals("https://example.com/img/song2.jpg", GlobalState.songs.get(GlobalState.currentIndex).getImageUrl());
        assertTrue(PlayerService.isPlaying());
        // removed while favourites own the queue: the list shown again and the queue agree
        heart.performClick();
        tab(0);
        tab(1);
        // After the tab is rebuilt, row 0 is the remaining favourite, and the queue gives the same
        // song.
        play(R.id.rv_song_by_cat, 0);
        assertEquals("Glass River Road", GlobalState.songs.get(GlobalState.currentIndex).getTitle());
    }

    @Test
    public void favoriteTabWithNoneStoredShowsTheEmptyViewWithoutRetry() {
        // With nothing stored, the empty view appears without a retry button.
        tab(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_song_by_cat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_empty_try).getVisibility());
    }
}
