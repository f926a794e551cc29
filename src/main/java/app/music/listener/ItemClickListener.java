package app.music.listener;

/**
 * Called by SongAdapter with the position of the row that was clicked.
 */
public interface ItemClickListener {

    /**
     * position is read at click time and may be RecyclerView.NO_POSITION.
     */
    void onItemClick(int position);
}
