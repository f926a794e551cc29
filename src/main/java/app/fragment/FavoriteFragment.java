/*
 * Shows the favorite songs stored in SongDatabase as a list and starts playback of a tapped one.
 * onCreateView loads every stored song into songs, hands that list to SongAdapter, and shows
 * either the list or a no-data panel. A row click goes to AppHelper.showAd, whose
 * PlaybackListener.onProceed copies the list into the shared GlobalState queue under the label
 * "fav", stores the index and sends a play action to PlayerService. Between onStart and onStop the
 * fragment is registered on the shared event bus, so posted Song events refresh the adapter.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selratix.laguguyonwaton.PlayerService;
import com.selratix.laguguyonwaton.R;
import com.selratix.utils.AppHelper;
import com.selratix.utils.EventBusHolder;
import com.selratix.utils.GlobalState;
import com.selratix.utils.SongDatabase;

import app.music.adapter.SongAdapter;
import app.music.listener.ItemClickListener;
import app.music.listener.PlaybackListener;
import app.music.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteFragment extends Fragment {

    /**
     * Created in onCreateView, which runs before onStart registers on the bus, so a sticky Song
     * event delivered at registration finds the adapter already set.
     */
    private SongAdapter adapter;
    /**
     * A snapshot of the database taken when the view is created; it is not reloaded until the view
     * is created again, and onProceed compares it with the shared queue.
     */
    private ArrayList<Song> songs;
    private AppHelper playbackHelper;

    @Override
    public void onStart() {
        super.onStart();
        // A sticky Song posted while the fragment was stopped is delivered here as soon as it
        // registers again.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fav, container, false);
        SongDatabase db = new SongDatabase(getActivity());
        playbackHelper = new AppHelper(getActivity(), new PlaybackListener() {
            @Override
            public void onProceed(int pos, String msgid) {
                GlobalState.isVisible = true;
                // The shared queue is replaced when another list last played or when it no longer
                // holds this list, as after favorites changed and the tab was shown again. Tapping
                // again within the same list just moves the index and keeps the queue as it is.
                if (!GlobalState.label.equals("fav") || !GlobalState.songs.equals(FavoriteFragment.this.songs)) {
                    GlobalState.songs.clear();
                    GlobalState.songs.addAll(FavoriteFragment.this.songs);
                    GlobalState.label = "fav";
                    GlobalState.isEnabled = true;
                }
                // pos indexes GlobalState.songs, which matches this adapter because the queue holds
                // the same list.
                GlobalState.currentIndex = pos;
                // The intent carries only the action; the chosen position travels to the service
                // through GlobalState.currentIndex set above.
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });
        songs = new ArrayList<>();
        songs.addAll(db.getAllSongs());
        FrameLayout emptyLayout = (FrameLayout) v.findViewById(R.id.fl_empty);
        CircularProgressBar progressBar = v.findViewById(R.id.pb_song_by_cat);
        progressBar.setVisibility(View.GONE);
        RecyclerView songList = v.findViewById(R.id.rv_song_by_cat);
        songList.setLayoutManager(new LinearLayoutManager(getActivity()));
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        adapter = new SongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Item clicks go through AppHelper.showAd with the row position. Playback then
                // comes back through onProceed above.
                playbackHelper.showAd(pos, "", getActivity());
            }
        });
        songList.setAdapter(adapter);
        // With at least one favorite the list is shown; with none the no-data panel replaces it.
        if (songs.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            // Clears whatever fl_empty already holds, so only the freshly inflated no-data panel
            // is shown.
            emptyLayout.removeAllViews();
            LayoutInflater inflater2 = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater2.inflate(R.layout.layout_err_nodata, null);
            // The panel's retry button is hidden, because nothing in this fragment reloads the
            // database before the view is created again.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.addView(layout);

        }
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Runs on the main thread because it touches the adapter; removing the sticky event afterwards
     * stops the same Song from being delivered again at the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Song event) {
        adapter.refresh();
        EventBusHolder.getBus().removeStickyEvent(event);
    }
}
