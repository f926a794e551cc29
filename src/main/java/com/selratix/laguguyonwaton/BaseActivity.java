/*
 * Runs the music player screen: a sliding panel with a mini header when collapsed and a full
 * player when expanded, showing the current song's title, artist, cover art, position and favorite
 * state. Button taps become intents to PlayerService, and the service's state comes back as sticky
 * EventBus events (a Song, a StateEvent) that arrive only between onStart and onStop. The static
 * GlobalState song list, currentIndex and flags are read everywhere, so currentIndex must stay
 * inside songs whenever a view is refreshed. Playback progress is polled from PlayerService.player
 * once a second through a self-reposting Runnable, which stops in onPause or when playback stops.
 */
package com.selratix.laguguyonwaton;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selratix.utils.AppHelper;
import com.selratix.utils.EventBusHolder;
import com.selratix.utils.GlobalState;
import com.selratix.utils.SongDatabase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.player.events.StateEvent;
import app.music.model.Song;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Counter and time texts are built by string concatenation, such as "3/10", which this suppression
 * allows.
 */
@SuppressLint("SetTextI18n")
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it holds the panel of whichever BaseActivity ran onCreate last.
     */
    public static SlidingUpPanelLayout slidingPanel;
    public ViewPager viewPager;
    private SeekBar musicSeekBar, minSeekBar;
    private ImageView playButton, nextButton, previousButton, maxFavButton;
    private ImageView shuffleButton, repeatButton, volumeButton, musicBackground;
    private ImageView minPlayButton, minNextButton, minPreviousButton;
    private RoundedImageView maxSongImage, minSongImage;
    private TextView musicArtist, musicTitle, songCountText, minTitle, minArtist, maxTitle, maxArtist;
    private TextView musicTimeText, totalTimeText;
    private AppHelper playbackHelper;
    private SongDatabase favorites;
    private RelativeLayout minHeader, loadingLayout;
    private LinearLayout maxHeader;
    private SongPagerAdapter pagerAdapter;
    /**
     * Set true when the panel reaches full expansion and false when fully collapsed, by the slide
     * listener in onCreate.
     */
    private Boolean panelExpanded = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so updateProgress runs where views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Calls updateProgress, which posts this same Runnable again while playing, forming a
     * once-per-second loop.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Builds a popup holding a seek bar tied to STREAM_MUSIC, with its range set to the stream's
     * maximum and its start value set to the current volume; for example, with a maximum of 15,
     * dragging to 7 sets the volume to 7 immediately.
     */
    private void showVolumeDialog() {
        RelativePopupWindow popupWindow = new RelativePopupWindow(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.layout_dailog_volume, null);
        SeekBar volumeSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbar_volume);
        volumeSeekBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        volumeSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Flags of 0 change the volume without showing the system volume panel or playing
                // a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Focusable, so the popup takes touch and key input while it is shown; the transparent
        // background keeps the popup's own layout as the only visible frame.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);
        popupWindow.showOnAnchor(volumeButton, 1, 0);
    }

    /**
     * The Boolean is unboxed, so passing null throws a NullPointerException.
     */
    public void updateFavoriteIcon(Boolean favored) {
        if (favored) {
            maxFavButton.setImageResource(R.drawable.ic_favorite_bold);
        } else {
            maxFavButton.setImageResource(R.drawable.ic_favorite);
        }
    }

    /**
     * Swaps both the full and mini play icons, then calls updateProgress so the progress loop
     * starts again once playback resumes.
     */
    public void updatePlayState(Boolean isPlaying) {
        if (!isPlaying) {
            playButton.setImageResource(R.drawable.play);
            minPlayButton.setImageResource(R.drawable.ic_plays);
        } else {
            playButton.setImageResource(R.drawable.pause);
            minPlayButton.setImageResource(R.drawable.ic_pause);
        }
        updateProgress();
    }

    /**
     * Writes title and artist into three view pairs (mini header, full header, pager caption) and
     * sets the counter from the 1-based index, e.g. currentIndex 2 of 10 songs gives "3/10". Cover
     * art is loaded three times through Picasso, and only the background falls back to the splash
     * image on error.
     */
    public void updateSongViews(Song song) {

        minTitle.setText(song.getTitle());
        minArtist.setText(song.getArtist());

        maxTitle.setText(song.getTitle());
        maxArtist.setText(song.getArtist());

        musicTitle.setText(song.getTitle());
        musicArtist.setText(song.getArtist());

        songCountText.setText((GlobalState.currentIndex + 1) + "/" + GlobalState.songs.size());
        totalTimeText.setText(song.getDuration());

        updateFavoriteIcon(favorites.hasSong(song.getId()));

        RequestCreator minRequest = Picasso.get().load(song.getImageUrl());
        minRequest.placeholder(R.drawable.placeholder_song);
        minRequest.into(minSongImage);

        RequestCreator maxRequest = Picasso.get().load(song.getImageUrl());
        maxRequest.placeholder(R.drawable.placeholder_song);
        maxRequest.into(maxSongImage);

        RequestCreator backgroundRequest = Picasso.get().load(song.getImageUrl());
        backgroundRequest.error(R.drawable.splash);
        backgroundRequest.placeholder(R.drawable.splash);
        backgroundRequest.into(musicBackground);

        // The adapter is set again when none is set yet, when GlobalState.isEnabled is raised (it
        // is then cleared, so this happens once per raise), or when GlobalState.label differs from
        // the label the adapter copied on its last page build; label must be non-null here.
        if (viewPager.getAdapter() == null || GlobalState.isEnabled || !GlobalState.label.equals(pagerAdapter.getCurrentSongId())) {
            viewPager.setAdapter(pagerAdapter);
            GlobalState.isEnabled = false;
        }
        // ViewPager throws if the adapter's count changed without notifyDataSetChanged, so the
        // catch notifies and retries once; a second failure propagates.
        try {
            viewPager.setCurrentItem(GlobalState.currentIndex);
        } catch (Exception e) {
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(GlobalState.currentIndex);
        }
    }

    /**
     * Uses the pager's visible page rather than currentIndex for the counter, so swiping previews
     * another song without changing what is playing.
     */
    public void updatePageInfo(Song song) {
        musicArtist.setText(song.getArtist());
        musicTitle.setText(song.getTitle());
        songCountText.setText((viewPager.getCurrentItem() + 1) + "/" + GlobalState.songs.size());
    }

    /**
     * Requires a non-empty list and a valid currentIndex; lookup and delete use the song id, while
     * insert stores the whole Song.
     */
    public void toggleFavorite() {
        if (favorites.hasSong(GlobalState.songs.get(GlobalState.currentIndex).getId())) {
            favorites.deleteSong(GlobalState.songs.get(GlobalState.currentIndex).getId());
            Toast.makeText(this, getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
            updateFavoriteIcon(false);
        } else {
            favorites.insertSong(GlobalState.songs.get(GlobalState.currentIndex));
            Toast.makeText(this, getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
            updateFavoriteIcon(true);
        }
    }

    /**
     * While buffering, the spinner replaces the full play button and the next, previous, mini play
     * and main seek controls are disabled; clearing the state re-enables them and shows the pause
     * icons through updatePlayState(true).
     */
    public void setBuffering(Boolean isBuffering) {
        if (isBuffering) {
            loadingLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            updatePlayState(true);
        }
        nextButton.setEnabled(!isBuffering);
        previousButton.setEnabled(!isBuffering);
        minNextButton.setEnabled(!isBuffering);
        minPreviousButton.setEnabled(!isBuffering);
        minPlayButton.setEnabled(!isBuffering);
        musicSeekBar.setEnabled(!isBuffering);
    }

    /**
     * The action strings must match those handled by PlayerService; an empty song list shows a
     * toast and sends nothing.
     */
    public void playNext() {
        if (GlobalState.songs.size() > 0) {
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("action.ACTION_NEXT");
            startService(intent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same empty-list rule as playNext.
     */
    public void playOrPause() {
        if (GlobalState.songs.size() > 0) {
            Intent intent = new Intent(this, PlayerService.class);
            // While GlobalState.isTrackLoaded is true the service gets ACTION_TOGGLE; otherwise it
            // gets ACTION_PLAY.
            if (GlobalState.isTrackLoaded) {
                intent.setAction("action.ACTION_TOGGLE");
            } else {
                intent.setAction("action.ACTION_PLAY");
            }
            startService(intent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }
    }

    public void playPrevious() {
        if (GlobalState.songs.size() > 0) {
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("action.ACTION_PREVIOUS");
            startService(intent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both seek bars get playbackHelper.percentOf of the player position and the song's duration
     * text parsed to milliseconds; the secondary progress shows the player's buffered percentage.
     * Any exception, such as no player, an empty list or a duration that cannot be parsed, is
     * printed and the loop is not reposted.
     */
    public void updateProgress() {
        try {
            minSeekBar.setProgress(playbackHelper.percentOf(PlayerService.player.getCurrentPosition(), playbackHelper.parseDurationMillis(GlobalState.songs.get(GlobalState.currentIndex).getDuration())));
            musicSeekBar.setProgress(playbackHelper.percentOf(PlayerService.player.getCurrentPosition(), playbackHelper.parseDurationMillis(GlobalState.songs.get(GlobalState.currentIndex).getDuration())));
            musicTimeText.setText(playbackHelper.formatTime(PlayerService.player.getCurrentPosition()));
            musicSeekBar.setSecondaryProgress(PlayerService.player.getBufferedPercentage());

            if (PlayerService.player.isPlaying() && GlobalState.isVisible) {
                // Removing first keeps at most one pending run, since updateProgress is also
                // called from updatePlayState and the Runnable itself.
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag flipped here is GlobalState.isRepeat, and the repeat button's tint mirrors it:
     * accent when true, white when false.
     */
    public void toggleRepeat() {
        if (GlobalState.isRepeat) {
            GlobalState.isRepeat = false;
            repeatButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
        } else {
            GlobalState.isRepeat = true;
            repeatButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    /**
     * The flag flipped here is GlobalState.isShuffle, and the shuffle button's tint mirrors it:
     * accent when true, white when false.
     */
    public void toggleShuffle() {
        if (GlobalState.isShuffle) {
            GlobalState.isShuffle = false;
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
        } else {
            GlobalState.isShuffle = true;
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    /**
     * Sticky, so the last posted StateEvent is delivered right after register. The type "buffer"
     * drives the loading state; any other type is treated as a play or pause flag.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBufferChange(final StateEvent playbackEvent) {
        if (playbackEvent.type.equals("buffer")) {
            setBuffering(playbackEvent.flag);
        } else {
            updatePlayState(playbackEvent.flag);
        }
    }

    /**
     * Mini and full controls map to the same actions. The favorite tap acts only when
     * GlobalState.isFavoriteEnabled; it flips the tapped view's selected state, mirrors it onto
     * R.id.ivLike, and then updates the database.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_min_play:
                playOrPause();
                break;

            case R.id.iv_music_play:
                playOrPause();
                break;

            case R.id.iv_music_next:
                playNext();
                break;

            case R.id.iv_min_next:
                playNext();
                break;

            case R.id.iv_music_previous:
                playPrevious();
                break;

            case R.id.iv_min_previous:
                playPrevious();
                break;

            case R.id.iv_music_volume:
                showVolumeDialog();
                break;

            case R.id.iv_music_repeat:
                toggleRepeat();
                break;

            case R.id.iv_music_shuffle:
                toggleShuffle();
                break;

            case R.id.iv_max_fav:
                if (GlobalState.songs.size() > 0) {
                    if (GlobalState.isFavoriteEnabled) {
                        playbackHelper.animateView(view);
                        view.setSelected(!view.isSelected());
                        this.findViewById(R.id.ivLike).setSelected(view.isSelected());
                        toggleFavorite();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Views are looked up before any listener is attached, because the listeners and event
     * handlers use these fields. GlobalState.appContext is pointed at this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        GlobalState.appContext = this;
        playbackHelper = new AppHelper(this);
        favorites = new SongDatabase(this);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        playbackHelper.applyRtlLayout(getWindow());

        pagerAdapter = new SongPagerAdapter();
        viewPager = (ViewPager) findViewById(R.id.viewPager_song);
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        // Keeps five pages on each side alive, so findViewWithTag in onPageSelected can reach
        // nearby pages; turning clipping off lets side pages show in the pager's padding.
        viewPager.setOffscreenPageLimit(5);
        // Scale is 1 - 0.15 * |position|: the centre page is 1.0, a half-swiped page is 0.925, a
        // neighbour is 0.85, and a page two away would be 0.7.
        ViewPager.PageTransformer transformer = new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Side pages shrink vertically down to 85%
                page.setScaleY((1.0f - Math.abs(position)) * 0.15f + 0.85f);
            }
        };
        // The true argument reverses drawing order, so pages further left are drawn on top.
        viewPager.setPageTransformer(true, transformer);
        musicBackground = (ImageView) findViewById(R.id.iv_music_bg);
        minHeader = (RelativeLayout) findViewById(R.id.rl_min_header);
        maxHeader = (LinearLayout) findViewById(R.id.ll_max_header);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_music_loading);
        musicSeekBar = (SeekBar) findViewById(R.id.seekbar_music);
        minSeekBar = (SeekBar) findViewById(R.id.seekbar_min);
        minSeekBar.setPadding(0, 0, 0, 0);
        playButton = (ImageView) findViewById(R.id.iv_music_play);
        nextButton = (ImageView) findViewById(R.id.iv_music_next);
        previousButton = (ImageView) findViewById(R.id.iv_music_previous);
        shuffleButton = (ImageView) findViewById(R.id.iv_music_shuffle);
        repeatButton = (ImageView) findViewById(R.id.iv_music_repeat);
        volumeButton = (ImageView) findViewById(R.id.iv_music_volume);
        minSongImage = (RoundedImageView) findViewById(R.id.iv_min_song);
        maxSongImage = (RoundedImageView) findViewById(R.id.iv_max_song);
        minPreviousButton = (ImageView) findViewById(R.id.iv_min_previous);
        minPlayButton = (ImageView) findViewById(R.id.iv_min_play);
        minNextButton = (ImageView) findViewById(R.id.iv_min_next);
        maxFavButton = (ImageView) findViewById(R.id.iv_max_fav);
        musicTimeText = (TextView) findViewById(R.id.tv_music_time);
        totalTimeText = (TextView) findViewById(R.id.tv_music_total_time);
        songCountText = (TextView) findViewById(R.id.tv_music_song_count);
        musicTitle = (TextView) findViewById(R.id.tv_music_title);
        musicArtist = (TextView) findViewById(R.id.tv_music_artist);
        minTitle = (TextView) findViewById(R.id.tv_min_title);
        minArtist = (TextView) findViewById(R.id.tv_min_artist);
        maxTitle = (TextView) findViewById(R.id.tv_max_title);
        maxArtist = (TextView) findViewById(R.id.tv_max_artist);

        maxFavButton.setOnClickListener(this);
        minPlayButton.setOnClickListener(this);
        minNextButton.setOnClickListener(this);
        minPreviousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);

        // Stretches the blur image to fill its parent and pins it to the bottom edge.
        ImageView imageView = (ImageView) findViewById(R.id.iv_music_white_blur);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageView.setLayoutParams(params);

        // Offset 0 shows only the mini header and offset 1 shows only the full header. In between
        // both are visible and cross-fade, mini alpha 1 - offset and full alpha offset; e.g. 0.3
        // gives 0.7 and 0.3.
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset == 0) {
                    panelExpanded = false;
                    minHeader.setVisibility(View.VISIBLE);
                    maxHeader.setVisibility(View.INVISIBLE);
                } else if (slideOffset > 0 && slideOffset < 1) {
                    minHeader.setVisibility(View.VISIBLE);
                    maxHeader.setVisibility(View.VISIBLE);
                    if (panelExpanded) {
                        minHeader.setAlpha(1 - slideOffset);
                        maxHeader.setAlpha(0 + slideOffset);
                    } else {
                        minHeader.setAlpha(1 - slideOffset);
                        maxHeader.setAlpha(slideOffset);
                    }
                } else {
                    panelExpanded = true;
                    minHeader.setVisibility(View.INVISIBLE);
                    maxHeader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // On full expansion the pager jumps back to the playing song, using the same
                // notify-and-retry guard as updateSongViews.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    try {
                        viewPager.setCurrentItem(GlobalState.currentIndex);
                    } catch (Exception e) {
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(GlobalState.currentIndex);
                    }
                }
            }
        });

        // The seek is sent only when the finger lifts, so dragging sends no intents. The bar value
        // is turned back into milliseconds with the song's parsed duration and sent under the
        // extra key "seekto".
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                try {
                    Intent serviceIntent = new Intent(BaseActivity.this, PlayerService.class);
                    serviceIntent.setAction("action.ACTION_SEEKTO");
                    serviceIntent.putExtra("seekto", playbackHelper.toPositionMillis(progress, playbackHelper.parseDurationMillis(GlobalState.songs.get(GlobalState.currentIndex).getDuration())));
                    startService(serviceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            // Refreshes the caption and counter for the selected page. That page's play icon is
            // hidden when it is the playing index and shown otherwise, so tapping it starts that
            // song; the view is null if the page was never built.
            @Override
            public void onPageSelected(int position) {
                updatePageInfo(GlobalState.songs.get(position));
                View myView = viewPager.findViewWithTag("myview" + position);
                if (myView != null) {
                    ImageView playIcon = (ImageView) myView.findViewById(R.id.iv_vp_play);
                    if (GlobalState.currentIndex == position) {
                        playIcon.setVisibility(View.GONE);
                    } else {
                        playIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Starts at zero until the first progress update.
        musicTimeText.setText("00:00");

        // Posts the current song sticky, so onSongChange fills the views once onStart registers;
        // skipped for an empty list, where get would throw.
        if (GlobalState.songs.size() > 0) {
            EventBusHolder.getBus().postSticky(GlobalState.songs.get(GlobalState.currentIndex));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the headset button
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stops the progress loop while the activity is not in the foreground; the next play-state
        // event restarts it through updatePlayState.
        handler.removeCallbacks(progressUpdater);
        super.onPause();
    }

    /**
     * Sticky, so the latest song is delivered on every register; appContext is set to this
     * activity again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(final Song song) {
        updateSongViews(song);
        GlobalState.appContext = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop; sticky events posted while stopped are kept,
        // and only the latest of each type is delivered on return.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onViewPagerChanged() {
        pagerAdapter.notifyDataSetChanged();
        songCountText.setText((GlobalState.currentIndex + 1) + "/" + GlobalState.songs.size());
    }

    /**
     * Page count follows GlobalState.songs, and pages are built on demand. Each build copies
     * GlobalState.label into currentSongId, which updateSongViews compares to decide whether to
     * set the adapter again; it stays "" until the first page is built.
     */
    private class SongPagerAdapter extends PagerAdapter {

        private final LayoutInflater inflater;
        private String currentSongId = "";

        SongPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return GlobalState.songs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container at index 0 below.
            View itemView = inflater.inflate(R.layout.layout_viewpager, container, false);
            RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.image);
            final ImageView playIcon = (ImageView) itemView.findViewById(R.id.iv_vp_play);
            final ProgressBar loadingBar = (ProgressBar) itemView.findViewById(R.id.loading);
            currentSongId = GlobalState.label;
            if (GlobalState.currentIndex == position) {
                playIcon.setVisibility(View.GONE);
            }

            RequestCreator request = Picasso.get().load(GlobalState.songs.get(position).getImageUrl());
            // Picasso needs a resize before centerCrop, so the order of these calls matters.
            request.resize(300, 300);
            request.placeholder(R.drawable.placeholder_song);
            request.centerCrop();
            // The spinner is hidden whether the image loads or fails.
            request.into(imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    loadingBar.setVisibility(View.GONE);
                }
            });
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the page in view: currentIndex takes the pager's current item,
                    // ACTION_PLAY goes to the service, and the icon hides until another page is
                    // selected.
                    GlobalState.currentIndex = viewPager.getCurrentItem();
                    Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    startService(intent);
                    playIcon.setVisibility(View.GONE);
                }
            });
            // The tag lets onPageSelected find this page again by position.
            itemView.setTag("myview" + position);
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is its own key object, as instantiateItem returns it.
            return view.equals(object);
        }

        String getCurrentSongId() {
            return currentSongId;
        }
    }
}
