/*
 * Builds the latest-songs list from the JSON text returned by AppHelper.readDataJson, shows it in
 * a RecyclerView and starts playback of a tapped song. onCreateView sets up the list and calls
 * loadSongs, which parses the "data" array into Song objects and then either attaches a
 * SongAdapter through setupAdapter or shows an error panel through updateEmptyView. Row clicks go
 * through AppHelper.showAd; its onProceed callback refills the shared GlobalState queue under the
 * label "lat" when another list was last active, stores the index and asks PlayerService to play.
 * Song events on the shared bus, received between onStart and onStop, refresh the adapter.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selratix.laguguyonwaton.PlayerService;
import com.selratix.laguguyonwaton.R;
import com.selratix.utils.AppHelper;
import com.selratix.utils.EventBusHolder;
import com.selratix.utils.GlobalState;

import app.music.adapter.SongAdapter;
import app.music.listener.ItemClickListener;
import app.music.listener.PlaybackListener;
import app.music.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private SongAdapter adapter;
    private CircularProgressBar progressBar;
    /**
     * Text for the empty panel; loadSongs sets it only when parsing yields no songs, and
     * updateEmptyView compares it with err_no_songs_found to pick the layout.
     */
    private String errorMessage;
    private AppHelper playbackHelper;
    /**
     * The same list instance is handed to the adapter and copied into GlobalState.songs, so
     * positions in the adapter match positions in the queue.
     */
    private ArrayList<Song> songs;

    @Override
    public void onStart() {
        super.onStart();
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);
        playbackHelper = new AppHelper(getActivity(), new PlaybackListener() {
            @Override
            public void onProceed(int pos, String msgid) {
                GlobalState.isVisible = true;
                // The queue is replaced only when a different list was last active; while "lat"
                // stays active, loadSongs keeps the queue in step with fresh data instead.
                if (!GlobalState.label.equals("lat")) {
                    GlobalState.songs.clear();
                    GlobalState.songs.addAll(LatestFragment.this.songs);
                    GlobalState.label = "lat";
                    GlobalState.isEnabled = true;
                }
                GlobalState.currentIndex = pos;
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });
        // Must exist before loadSongs runs, since parsing appends to it.
        songs = new ArrayList<>();
        progressBar = v.findViewById(R.id.pb_latest);
        recyclerView = v.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        emptyLayout = (FrameLayout) v.findViewById(R.id.fl_empty);
        // loadSongs runs to completion here, so unless parsing throws, the progress bar is already
        // hidden when the view is returned.
        loadSongs();
        return v;
    }

    /**
     * Parsed entries are appended without clearing songs; the retry button reaches this method
     * only when the empty panel is showing, that is, while songs is empty.
     */
    private void loadSongs() {
        try {
            // The text must be a JSON object with a "data" array whose items each hold id, artist,
            // url, thumbs, title and duration; a missing key throws JSONException, which ends the
            // loop with the songs parsed so far, leaves the progress bar visible and attaches no
            // adapter.
            JSONObject jsonObj = new JSONObject(playbackHelper.readDataJson(requireContext()));
            JSONArray data = jsonObj.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String id = item.getString("id");
                // artist, title and duration come Base64-encoded
                String artist = new String(Base64.decode(item.getString("artist"), Base64.DEFAULT));
                String path = item.getString("url");
                String thumbs = item.getString("thumbs");
                String title = new String(Base64.decode(item.getString("title"), Base64.DEFAULT));
                String duration = new String(Base64.decode(item.getString("duration"), Base64.DEFAULT));
                Song song = new Song(id, artist, path, thumbs, title, duration);
                song.setState(0);
                songs.add(song);
            }
            // An empty data array sets the no-songs message and shows the empty panel instead of
            // attaching an adapter.
            if (songs.size() == 0) {
                errorMessage = getString(R.string.err_no_songs_found);
                updateEmptyView();
            } else {
                // When "lat" is already the active queue, for example after the view is recreated
                // during playback, the queue is refilled from the new parse so that currentIndex
                // keeps pointing into the same list.
                if (GlobalState.label.equals("lat")) {
                    GlobalState.songs.clear();
                    GlobalState.songs.addAll(songs);
                }
                setupAdapter();
            }
            progressBar.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because songs is non-empty when this runs, the updateEmptyView call that follows shows the
     * list and hides the empty panel.
     */
    private void setupAdapter() {
        adapter = new SongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                playbackHelper.showAd(pos, "", getActivity());
            }
        });
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * adapter stays null when loadSongs found no songs or failed to parse, so the
     * NullPointerException from refresh is caught and logged instead of crashing the event
     * delivery.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Song event) {
        try {
            adapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBusHolder.getBus().removeStickyEvent(getView());
    }

    public void updateEmptyView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Retry can call this method again through loadSongs, so old panels are removed first
            // to keep exactly one panel in the frame.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            // The no-data layout is chosen when errorMessage equals the err_no_songs_found text,
            // which is the only value loadSongs assigns to it.
            if (errorMessage.equals(getString(R.string.err_no_songs_found)))
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv = layout.findViewById(R.id.tv_empty_msg);
            tv.setText(errorMessage);
            // Retry re-reads and re-parses the JSON through loadSongs; on success setupAdapter
            // swaps the panel for the list.
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
            emptyLayout.addView(layout);
        }
    }
}
