/*
 * Streams a list of songs in a background service, driven by action strings that reach
 * onStartCommand from the notification buttons and other senders. Track choice reads and writes
 * the shared GlobalState song list and index, and playCurrentTrack prepares a media source from
 * the current song's URL. The ExoPlayer callback onPlayerStateChanged then finishes the load: it
 * posts sticky EventBus events and builds or refreshes the foreground notification. onCreate runs
 * first and creates the player, wake lock and notification manager, and it registers the audio
 * focus, media-button, phone-state and noisy-audio listeners that stopPlayback and onDestroy undo.
 * On API 26 and up the notification is a MediaStyle notification with actions, and below that it
 * uses two custom RemoteViews layouts.
 */
package com.selratix.laguguyonwaton;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.selratix.utils.AppHelper;
import com.selratix.utils.MediaButtonIntentReceiver;
import com.selratix.utils.GlobalState;
import com.selratix.utils.EventBusHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import app.player.events.MetadataEvent;
import app.player.events.StateEvent;

import java.util.Random;

public class PlayerService extends IntentService implements Player.EventListener {
    
    /**
     * Static so that isPlaying() can read it without an instance. onCreate creates it and
     * stopPlayback sets it back to null.
     */
    static SimpleExoPlayer player;
    
    private ExtractorsFactory extractorsFactory;
    private PowerManager.WakeLock wakeLock;
    private MediaSessionCompat mediaSession;
    
    private DataSource.Factory dataSourceFactory;
    private DefaultBandwidthMeter bandwidthMeter;
    
    private RemoteViews notificationView, notificationSmallView;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Assigned only in getInstance, which constructs a new object when the field is null.
     */
    static PlayerService instance = null;
    
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    
    /**
     * Pauses when a call rings or goes off-hook, but only if playback is wanted, and it never
     * resumes afterwards. Unlike the noisy and focus listeners it calls the player directly, so no
     * StateEvent is posted and the notification button is not changed here.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the state extra is missing, equals throws, and the catch absorbs that just as it
            // absorbs a null player after stopPlayback.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            try {
                if (player.getPlayWhenReady()) {
                    if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        player.setPlayWhenReady(false);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Audio becoming noisy, for example when headphones are unplugged, pauses through
     * togglePlayback so that the UI and the button follow. The check on getPlayWhenReady keeps it
     * from ever starting playback.
     */
    BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (player.getPlayWhenReady()){
                    togglePlayback();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Both permanent and transient focus loss pause playback. Regaining focus and ducking are
     * ignored, so playback stays paused until the user resumes it.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (player.getPlayWhenReady()){
                        togglePlayback();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    
    /**
     * True from playCurrentTrack until the first ready-and-playing state. This is how onPlayerStateChanged tells a
     * new track apart from a plain resume.
     */
    private Boolean isPreparing = false;
    
    /**
     * The image for the current song loads asynchronously into the Target, and the notify call at
     * the end runs at once with whatever the builder already holds. A bitmap that arrives later
     * only changes the builder or the views, so it shows on the next notify, such as the one in
     * updatePlayPauseButton. If the load fails, the placeholder resource is used instead.
     */
    private void loadAlbumArt(){
        RequestCreator requestCreator = Picasso.get().load(GlobalState.songs.get(GlobalState.currentIndex).getImageUrl());
        requestCreator.error(R.drawable.placeholder_song);
        requestCreator.placeholder(R.drawable.placeholder_song);
        requestCreator.into(new Target() {
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.placeholder_song);
                // On API 26 and up the MediaStyle notification shows the large icon. Older
                // versions draw the art into both custom layouts.
                if(Build.VERSION.SDK_INT>=26){
                    notificationBuilder.setLargeIcon(icon);
                }else {
                    notificationView.setImageViewBitmap(R.id.imageView_noti, icon);
                    notificationSmallView.setImageViewBitmap(R.id.status_bar_album_art, icon);
                }
            }
            
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            
            }
            
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                if(Build.VERSION.SDK_INT>=26){
                    notificationBuilder.setLargeIcon(bitmap);
                }else {
                    notificationView.setImageViewBitmap(R.id.imageView_noti, bitmap);
                    notificationSmallView.setImageViewBitmap(R.id.status_bar_album_art, bitmap);
                }
            }
        });
        notificationManager.notify(101, notificationBuilder.build());
    }
    
    /**
     * On API 26 and up, action slot 1 is the play/pause action added second in createNotification
     * (Previous 0, Pause 1, Next 2, Close 3). Removing it and inserting the replacement at index 1
     * keeps that order. Below API 26 only the icon in the big layout changes. Any exception is
     * caught, for example when the builder is still null because no track has become ready yet.
     */
    private void updatePlayPauseButton(Boolean isPlaying){
        try{
            if(Build.VERSION.SDK_INT>=26) {
                notificationBuilder.mActions.remove(1);
                Intent toggleIntent = new Intent(PlayerService.this, PlayerService.class);
                toggleIntent.setAction("action.ACTION_TOGGLE");
                // Request code 0 and the same action and component as toggleCopy in
                // createNotification make this match that PendingIntent. FLAG_UPDATE_CURRENT then
                // updates it in place instead of making a new one.
                PendingIntent copy = PendingIntent.getService(PlayerService.this, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (isPlaying)
                    notificationBuilder.mActions.add(1, new NotificationCompat.Action(R.drawable.exo_notification_pause, "Pause", copy));
                else
                    notificationBuilder.mActions.add(1, new NotificationCompat.Action(R.drawable.exo_notification_play, "Play", copy));
            }else {
                if (isPlaying)
                    notificationView.setImageViewResource(R.id.imageView_noti_play, R.drawable.exo_notification_pause);
                else
                    notificationView.setImageViewResource(R.id.imageView_noti_play, R.drawable.exo_notification_play);
            }
            notificationManager.notify(101, notificationBuilder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Sticky, so a subscriber that registers later still receives this cleared metadata as the
     * latest value.
     */
    private void postEmptyMetadata(){
        EventBusHolder.getBus().postSticky(new MetadataEvent("", "", "", ""));
    }
    
    /**
     * Clears the metadata first and then posts the play state tagged "playicon". Both posts are
     * sticky, so a screen opened later gets the last state.
     */
    private void postPlayState(Boolean isPlaying){
        try{
            postEmptyMetadata();
            EventBusHolder.getBus().postSticky(new StateEvent(isPlaying, "playicon"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Called only from onPlayerStateChanged, and only while notificationBuilder is null, so it
     * runs once for the first ready track. The channel is created before startForeground, and id
     * 101 is the same id every later notify uses, so those updates replace this notification.
     */
    private void createNotification(){
        notificationView = new RemoteViews(getPackageName(), R.layout.layout_notification);
        notificationSmallView = new RemoteViews(getPackageName(), R.layout.layout_noti_small);
        
        Intent intNoti = new Intent(PlayerService.this, SplashActivity.class);
        intNoti.setAction(Intent.ACTION_MAIN);
        intNoti.addCategory(Intent.CATEGORY_LAUNCHER);
        intNoti.putExtra("isnoti", true);
        PendingIntent contentIntent = PendingIntent.getActivity(PlayerService.this,
                0, intNoti, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Intent prevIntent = new Intent(PlayerService.this, PlayerService.class);
        prevIntent.setAction("action.ACTION_PREVIOUS");
        PendingIntent prevCopy = PendingIntent.getService(PlayerService.this, 0, prevIntent, 0);
        
        Intent toggleIntent = new Intent(PlayerService.this, PlayerService.class);
        toggleIntent.setAction("action.ACTION_TOGGLE");
        PendingIntent toggleCopy = PendingIntent.getService(PlayerService.this, 0, toggleIntent, 0);
        
        Intent nextIntent = new Intent(PlayerService.this, PlayerService.class);
        nextIntent.setAction("action.ACTION_NEXT");
        PendingIntent nextCopy = PendingIntent.getService(PlayerService.this, 0, nextIntent, 0);
        
        Intent stopIntent = new Intent(PlayerService.this, PlayerService.class);
        stopIntent.setAction("action.ACTION_STOP");
        // Stop uses FLAG_CANCEL_CURRENT while the other actions pass flags 0.
        PendingIntent stopCopy = PendingIntent.getService(PlayerService.this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setColor(Color.WHITE)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_type)
                .setTicker(GlobalState.songs.get(GlobalState.currentIndex).getTitle())
                .setChannelId("onlinemp3_ch_1")
                .setOnlyAlertOnce(true);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("onlinemp3_ch_1", channelId, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            // The media session is created only on API 26 and up, which is why onDestroy checks it
            // for null.
            mediaSession = new MediaSessionCompat(getApplicationContext(), getString(R.string.app_name));
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowCancelButton(true)
                    .setShowActionsInCompactView(0, 1, 2)
                    .setCancelButtonIntent(androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP)));
            notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.exo_notification_previous, "Previous", prevCopy));
            notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.exo_notification_pause, "Pause", toggleCopy));
            notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.exo_notification_next, "Next", nextCopy));
            notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.exo_notification_stop, "Close", stopCopy));
            notificationBuilder.setContentTitle(GlobalState.songs.get(GlobalState.currentIndex).getTitle());
            notificationBuilder.setContentText(GlobalState.songs.get(GlobalState.currentIndex).getArtist());
        } else {
            // Below API 26 the big layout wires all four buttons, and the small layout wires only
            // the collapse control, to stop.
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_play, toggleCopy);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_next, nextCopy);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_prev, prevCopy);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_close, stopCopy);
            notificationSmallView.setOnClickPendingIntent(R.id.status_bar_collapse, stopCopy);
            
            // Starts with the pause icon because this runs only once playback is ready and
            // playing.
            notificationView.setImageViewResource(R.id.imageView_noti_play, R.drawable.exo_notification_pause);
            notificationView.setTextViewText(R.id.textView_noti_name, GlobalState.songs.get(GlobalState.currentIndex).getTitle());
            notificationSmallView.setTextViewText(R.id.status_bar_track_name, GlobalState.songs.get(GlobalState.currentIndex).getTitle());
            notificationView.setTextViewText(R.id.textView_noti_artist, GlobalState.songs.get(GlobalState.currentIndex).getArtist());
            notificationSmallView.setTextViewText(R.id.status_bar_artist_name, GlobalState.songs.get(GlobalState.currentIndex).getArtist());
            
            notificationBuilder.setCustomContentView(notificationSmallView);
            notificationBuilder.setCustomBigContentView(notificationView);
        }
        
        // startForeground comes before loadAlbumArt so that the notify inside it updates the
        // notification that is already in the foreground.
        startForeground(101, notificationBuilder.build());
        loadAlbumArt();
    }
    
    public PlayerService() {
        super(null);
    }
    
    public static PlayerService getInstance() {
        if(instance == null)
            instance = new PlayerService();
        return instance;
    }
    
    /**
     * Reports the intent to play, so it is also true while the player is still buffering.
     */
    public static Boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }
    
    
    /**
     * When isShuffle is set, a random index from 0 to size-1 is chosen (for example, size 5 gives
     * 0–4). Otherwise the index wraps from the last song to 0.
     */
    private void skipToNext(){
        postLoadingState(true);
        // With one song the random pick is always 0. An empty list makes nextInt(0) throw, and the
        // catch in onStartCommand absorbs that.
        if(GlobalState.isShuffle)
            GlobalState.currentIndex = new Random().nextInt((GlobalState.songs.size() - 1 - 0) + 1) + 0;
        else {
            if(GlobalState.currentIndex < GlobalState.songs.size()-1)
                GlobalState.currentIndex = GlobalState.currentIndex + 1;
            else
                GlobalState.currentIndex = 0;
        }
        
        playCurrentTrack();
    }
    
    /**
     * With isRepeat set, the current track seeks to 0 and repeats. In the else-branch, skipToNext
     * already calls playCurrentTrack, so the track is prepared a second time below.
     */
    private void onTrackCompleted(){
        if(GlobalState.isRepeat){
            // With repeat on, this seeks to 0 and playCurrentTrack below prepares the same URL
            // again. The shuffle branch changes only the index and relies on playCurrentTrack to
            // post the loading state.
            player.seekTo(0L);
        }else if(GlobalState.isShuffle)
            GlobalState.currentIndex = new Random().nextInt((GlobalState.songs.size() - 1 - 0) + 1) + 0;
        else
            skipToNext();
        
        playCurrentTrack();
        
    }
    
    /**
     * Mirrors skipToNext: a random pick when isShuffle is set, otherwise step back and wrap from
     * index 0 to the last song.
     */
    private void skipToPrevious(){
        postLoadingState(true);
        if(GlobalState.isShuffle)
            GlobalState.currentIndex = new Random().nextInt((GlobalState.songs.size() - 1 - 0) + 1) + 0;
        else {
            if (GlobalState.currentIndex > 0)
                GlobalState.currentIndex = GlobalState.currentIndex - 1;
            else
                GlobalState.currentIndex = GlobalState.songs.size() - 1;
        }
        playCurrentTrack();
    }
    
    private void seekTo(long position){
        // The int cast truncates, so a position above 2147483647 ms wraps to a negative value
        // before it is widened back to long.
        player.seekTo((int) position);
    }
    
    /**
     * Metadata is cleared only when loading ends (false). The StateEvent is tagged "buffer" to set
     * it apart from the "playicon" play state.
     */
    private void postLoadingState(Boolean isBuffering){
        if(!isBuffering)
            postEmptyMetadata();
        
        EventBusHolder.getBus().postSticky(new StateEvent(isBuffering, "buffer"));
    }
    
    /**
     * Sets isPreparing so that the next ready-and-playing state in onPlayerStateChanged is treated
     * as a new track. prepare replaces any source that is playing, and setPlayWhenReady(true)
     * starts playback once the source is ready. A failure such as an index outside the list or a
     * null URL resets the flag and ends the loading state.
     */
    private void playCurrentTrack(){
        
        isPreparing = true;
        
        postLoadingState(isPreparing);
        
        try{
            
            String url = GlobalState.songs.get(GlobalState.currentIndex).getUrl();
            
            // A new data source factory is built on every call, replacing the one from onCreate,
            // and it shares the same bandwidth meter.
            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                    Util.getUserAgent(getApplicationContext(), "onlinemp3"), bandwidthMeter);
            
            ExtractorMediaSource audioSource = new ExtractorMediaSource(Uri.parse(url),
                    dataSourceFactory, extractorsFactory, null, null);
            
            player.prepare(audioSource);
            player.setPlayWhenReady(true);
            
        }catch (Exception e){
            e.printStackTrace();
            isPreparing = false;
            postLoadingState(false);
        }
        
    }
    
    /**
     * Pauses and posts the stopped state while the player still exists, then releases it and sets
     * it to null so that isPlaying() returns false. The inner try keeps an unregister failure,
     * such as a receiver that is already unregistered, from skipping stopService and
     * stopForeground.
     */
    private void stopPlayback(Intent intent){
        try{
            GlobalState.isTrackLoaded = false;
            player.setPlayWhenReady(false);
            postPlayState(false);
            player.stop();
            player.release();
            player = null;
            try {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(becomingNoisyReceiver);
            }catch (Exception s){
                s.printStackTrace();
            }
            // The ACTION_STOP intent names this service's component, so stopService stops this
            // service. stopForeground(true) also removes notification 101.
            stopService(intent);
            stopForeground(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * postPlayState and the button update read player.getPlayWhenReady() again after the change, so
     * they reflect the new state.
     */
    private void togglePlayback(){
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        } else {
            player.setPlayWhenReady(true);
        }
        postPlayState(player.getPlayWhenReady());
        updatePlayPauseButton(player.getPlayWhenReady());
    }
    

    @Override
    public void onSeekProcessed() {
    
    }
    
    /**
     * Refreshes the text for the new track, then reloads the art. It ends with
     * updatePlayPauseButton, whose notify publishes the changes.
     */
    private void updateNotificationInfo(){
        if(Build.VERSION.SDK_INT>=26){
            notificationBuilder.setContentTitle(GlobalState.songs.get(GlobalState.currentIndex).getTitle());
            notificationBuilder.setContentText(GlobalState.songs.get(GlobalState.currentIndex).getArtist());
        }else{
            notificationView.setTextViewText(R.id.textView_noti_name, GlobalState.songs.get(GlobalState.currentIndex).getTitle());
            notificationView.setTextViewText(R.id.textView_noti_artist, GlobalState.songs.get(GlobalState.currentIndex).getArtist());
            notificationSmallView.setTextViewText(R.id.status_bar_artist_name, GlobalState.songs.get(GlobalState.currentIndex).getArtist());
            notificationSmallView.setTextViewText(R.id.status_bar_track_name, GlobalState.songs.get(GlobalState.currentIndex).getTitle());
        }
        loadAlbumArt();
        updatePlayPauseButton(player.getPlayWhenReady());
    }
    
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Handled as a separate if, because a player that has ended is never also READY.
        if(playbackState == Player.STATE_ENDED) {
            onTrackCompleted();
        }
        if(playbackState == Player.STATE_READY && playWhenReady) {
            if(isPreparing) {
                isPreparing = false;
                GlobalState.isTrackLoaded = true;
                postLoadingState(false);
                // Posts the song object itself as a sticky event so that screens can show the
                // track that is loaded.
                EventBusHolder.getBus().postSticky(GlobalState.songs.get(GlobalState.currentIndex));
                // The first loaded track builds the notification and enters the foreground, and
                // later tracks only refresh it.
                if (notificationBuilder == null)
                    createNotification();
                else
                    updateNotificationInfo();
            }else
                updatePlayPauseButton(player.getPlayWhenReady());
        }
      
      // The lock is held while playback is wanted and is re-acquired only when not held. It is
      // not reference-counted, so one release() frees it.
      if (playWhenReady) {
          if (!wakeLock.isHeld())
              wakeLock.acquire();
      } else {
          if (wakeLock.isHeld())
              wakeLock.release();
      }
        
        
    }
    
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    
    }
    
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    
    }
    
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    
    }
    
    @Override
    public void onLoadingChanged(boolean isLoading) {
    
    }
    
    /**
     * Stops wanting playback and ends both the loading state and the play state, so that the UI
     * does not stay in buffering.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        player.setPlayWhenReady(false);
        postLoadingState(false);
        postPlayState(false);
    }
    
    @Override
    public void onRepeatModeChanged(int repeatMode) {
    
    }
    
    /**
     * Never reached: onStartCommand below is overridden without calling super, so IntentService
     * does not queue intents to its worker. The actions run on the main thread instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    
    }
    
    /**
     * Audio focus is requested once here, at creation, not for each track. Every listener
     * registered here is undone in stopPlayback and onDestroy.
     */
    @Override
    public void onCreate() {
        new AppHelper(getApplicationContext());
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        
        try {
            registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }catch (Exception e){
            e.printStackTrace();
        }
        
        bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                Util.getUserAgent(getApplicationContext(), "onlinemp3"),
                bandwidthMeter);
        
        
        extractorsFactory = new DefaultExtractorsFactory();
        // The player is created once per service instance, and this service listens for its
        // callbacks.
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), defaultTrackSelector);
        player.addListener(this);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                PlayerService.class.getName());
        // Not reference-counted, so the acquire and release calls in onPlayerStateChanged do not
        // need to be balanced.
        wakeLock.setReferenceCounted(false);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        super.onCreate();
    }
    
    /**
     * Releases the wake lock, the media session and the player. If stopPlayback already ran,
     * player is null: player.stop throws and the outer catch skips the rest, which stopPlayback
     * has already released.
     */
    @Override
    public void onDestroy() {
        try{
            if(wakeLock.isHeld()){
                wakeLock.release();
            }
            if (mediaSession != null) mediaSession.release();
            player.stop();
            player.release();
            try {
                audioManager.abandonAudioFocus(audioFocusListener);
                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(becomingNoisyReceiver);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
            }catch (Exception s){
                s.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private static final String ACTION_PLAY = "action.ACTION_PLAY";
    private static final String ACTION_NEXT = "action.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "action.ACTION_PREVIOUS";
    private static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    private static final String ACTION_SEEKTO = "action.ACTION_SEEKTO";
    private static final String ACTION_STOP = "action.ACTION_STOP";
    
    /**
     * A null intent, as Android delivers when it restarts a START_STICKY service, makes the string
     * switch throw. The catch absorbs that. An unknown action matches no case and does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            String action = intent.getAction();
            switch (action) {
                
                case ACTION_PLAY:
                    playCurrentTrack();
                    break;
                case ACTION_TOGGLE:
                    togglePlayback();
                    break;
                case ACTION_SEEKTO:
                    Bundle bundle = intent.getExtras();
                    // Position in milliseconds. A Bundle without "seekto" gives 0, and an intent
                    // without extras throws and is caught.
                    long positionMs = bundle.getLong("seekto");
                    seekTo(positionMs);
                    break;
                case ACTION_PREVIOUS:
                    skipToPrevious();
                    break;
                case ACTION_NEXT:
                    skipToNext();
                    break;
                case ACTION_STOP:
                    stopPlayback(intent);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return START_STICKY;
    }
}
