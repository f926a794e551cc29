// Stand-in for ExoPlayer's player (the served ExoPlayer versions lack the API that PlayerService
// calls): a small working player that hands the playback to android.media.MediaPlayer and reports
// ExoPlayer-style states to its listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the track through android.media.MediaPlayer and reports ExoPlayer-style states to its
 * listeners, with a new MediaPlayer for each prepare().
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    /** A new one per source; callbacks from an older one are ignored. */
    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int bufferedPercent;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Drops any earlier source (also one still preparing) and prepares this one asynchronously. */
    public void prepare(ExtractorMediaSource source) {
        releasePlayer();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        bufferedPercent = 0;
        state = STATE_BUFFERING;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (player != mediaPlayer) return;
                state = STATE_READY;
                if (playWhenReady) player.start();
                notifyState();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (player != mediaPlayer) return;
                state = STATE_ENDED;
                notifyState();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (player == mediaPlayer) fail(new ExoPlaybackException("MediaPlayer error " + what + " (" + extra + ")", null));
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                if (player == mediaPlayer) bufferedPercent = percent;
            }
        });
        try {
            mp.setDataSource(context, source.getUri());
            mp.prepareAsync();
        } catch (final Exception e) {
            // Reported later on the main thread, as the player's other errors are.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mp == mediaPlayer) fail(new ExoPlaybackException("Cannot open " + source.getUri(), e));
                }
            });
        }
        notifyState();
    }

    /**
     * Listeners get a state callback on every call, even when nothing changed; ExoPlayer reports
     * only real changes.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * A seek made before the track is ready is dropped here, while ExoPlayer keeps it for later.
     * No listener is told of any seek, so onSeekProcessed is never called.
     */
    public void seekTo(long positionMs) {
        if (isPrepared()) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == STATE_ENDED) state = STATE_READY;
        }
    }

    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0L;
    }

    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    public boolean isPlaying() {
        return isPrepared() && mediaPlayer.isPlaying();
    }

    public void stop() {
        if (isPrepared()) {
            mediaPlayer.stop();
        } else {
            releasePlayer();
        }
        state = STATE_IDLE;
        notifyState();
    }

    /** Releases the MediaPlayer; a later prepare() starts a new one. */
    public void release() {
        releasePlayer();
        state = STATE_IDLE;
    }

    private boolean isPrepared() {
        return mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void fail(ExoPlaybackException error) {
        state = STATE_IDLE;
        for (Player.EventListener listener : listeners) listener.onPlayerError(error);
    }

    private void notifyState() {
        int current = state;
        for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, current);
    }
}
