/*
 * Inflates one row per song and fills in its texts and cover image, then forwards each tap to the
 * listener as an adapter position. The list is held by reference, so a caller's edits to it show
 * up only after refresh or another notify call rebinds the rows.
 */
package app.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selratix.laguguyonwaton.R;
import com.selratix.utils.GlobalState;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.music.listener.ItemClickListener;
import app.music.model.Song;

/**
 * Shows songs in row_song rows. The row whose song id matches the song now playing in
 * GlobalState shows iv_song_playing.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    private final Context context;
    /**
     * This is the caller's list, not a copy, and getItemCount and every bind read from it.
     */
    private final ArrayList<Song> songs;
    private final ItemClickListener listener;

    public SongAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the row's layout params get resolved.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        holder.duration.setText(song.getDuration());
        // The placeholder shows until the image finishes loading.
        Picasso.get().load(song.getImageUrl()).placeholder(R.drawable.placeholder_song).into(holder.image);
        // Matching is by id, not by position, so a song is marked even when the queue is a
        // different list from this one. An empty queue gives null, which equals no id, so no row
        // is marked. Otherwise currentIndex must be a valid index into GlobalState.songs.
        String playingId = GlobalState.songs.isEmpty() ? null : GlobalState.songs.get(GlobalState.currentIndex).getId();
        // Both cases set the visibility explicitly, because a recycled holder keeps whatever state
        // it had from its previous song.
        holder.playing.setVisibility(song.getId().equals(playingId) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row is bound, so it
                // still points at the right song after the list shifts.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Rebinds every row, so the playing mark moves to the song that has just started.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView image, playing;
        final TextView title, artist, duration;

        /**
         * Each view is looked up once per inflated row, and every later bind reuses these
         * references.
         */
        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_song_image);
            playing = itemView.findViewById(R.id.iv_song_playing);
            title = itemView.findViewById(R.id.tv_song_title);
            artist = itemView.findViewById(R.id.tv_song_artist);
            duration = itemView.findViewById(R.id.tv_song_duration);
        }
    }
}
