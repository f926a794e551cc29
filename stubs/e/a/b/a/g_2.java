// Stand-in for ExoPlayer's player (no registry serves ExoPlayer): a small working player that hands
// the playback to android.media.MediaPlayer and reports ExoPlayer-style states to its listeners.
package e.a.b.a;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class g_2 implements v {

    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<v.a> listeners = new CopyOnWriteArrayList<>();
    /** A new one per source; callbacks from an older one are ignored. */
    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int bufferedPercent;

    g_2(Context context) {
        this.context = context;
    }

    public void k(v.a listener) {
        listeners.add(listener);
    }

    /** Drops any earlier source (also one still preparing) and prepares this one asynchronously. */
    public void j(e.a.b.a.l0.f_2 source) {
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
                if (player == mediaPlayer) fail(new f_2("MediaPlayer error " + what + " (" + extra + ")", null));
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
                    if (mp == mediaPlayer) fail(new f_2("Cannot open " + source.getUri(), e));
                }
            });
        }
        notifyState();
    }

    public void b(boolean playWhenReady) {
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
    public boolean f() {
        return playWhenReady;
    }

    public void C0(long positionMs) {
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

    /** Releases the MediaPlayer; a later j() starts a new one. */
    public void a() {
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

    private void fail(f_2 error) {
        state = STATE_IDLE;
        for (v.a listener : listeners) listener.m(error);
    }

    private void notifyState() {
        int current = state;
        for (v.a listener : listeners) listener.d(playWhenReady, current);
    }
}
