package app.music.listener;

/**
 * Called by AppHelper.showAd once the song at index may start playing.
 */
public interface PlaybackListener {

    /**
     * index is the song's queue position; id is passed alongside it.
     */
    void onProceed(int index, String id);
}
