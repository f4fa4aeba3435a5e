/*
 * Runs radio playback as a started service that is driven by action intents, and reports each
 * change back through one app-wide broadcast. A play, next or previous command takes a station
 * from PlaybackManager and loads its cover bitmap on a background thread. Back on the main thread,
 * it creates a StreamPlayer and opens the stream. The player's callbacks move the integer state
 * forward and redraw the foreground media notification. Audio focus callbacks duck, pause or
 * resume the player, and a Handler counts down an optional sleep timer. The state code, the
 * transitioning flag and the player are shared by all these paths.
 */
package nl.solnelio.christmasradio.stream.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.palette.graphics.Palette;

import java.io.InputStream;
import java.util.Locale;

import nl.solnelio.christmasradio.R;
import nl.solnelio.christmasradio.XMultiRadioMainActivity;
import nl.solnelio.christmasradio.XSingleRadioMainActivity;

import unnamed.AppSettings;
import unnamed.AudioFocusListener;
import unnamed.BitmapDecoder;
import unnamed.CoverArtLookup;
import unnamed.Executors;
import unnamed.FocusHelper;
import unnamed.HttpStreamLoader;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PlaybackManager;
import unnamed.DeviceUtils;
import unnamed.StreamPlayer;
import unnamed.Station;

/**
 * State codes as this class uses them: 1 while a URL is being opened, 2 after onPrepared, 3
 * after pause (resumed in place by startPlayback), 4 idle or reset, 5 error (finishService then
 * broadcasts ACTION_ERROR), 6 after completion, 7 after connection loss.
 */
public class YPYStreamService extends Service implements AudioFocusListener{

    /**
     * Starts idle (4). releasePlayer(true) puts it back to 4, so code that needs the earlier value
     * must read it first.
     */
    private int state = 4;
    /**
     * True from startPlaying until onCoverLoaded hands the stream URL to the player; finishService
     * and onTrackComplete also clear it. While it is set, startPlaying does nothing. Once it is
     * cleared, a pending onCoverLoaded returns without playing.
     */
    private boolean transitioning;
    private Station currentStation;
    private StreamPlayer player;
    private FocusHelper focusHelper;
    private NotificationManager notificationManager;
    /**
     * Registered while the service runs: from Android 8 on, a receiver declared in the manifest
     * gets no AUDIO_BECOMING_NOISY. An anonymous subclass, so that the notification's broadcasts,
     * which name YPYIntentReceiver as their component, reach only the manifest's receiver.
     */
    private YPYIntentReceiver noisyReceiver;
    /**
     * Set by a toggle that pauses a playing stream (state 2). A toggle from any other state clears
     * it, and so do next, previous, play and finishService. onAudioFocusGained resumes a paused
     * stream only while it is false.
     */
    private boolean pausedByUser;
    /**
     * Created with the service, so its callbacks run on the thread whose looper created it. Only
     * sleep ticks are posted here, so each removeCallbacksAndMessages(null) cancels the countdown.
     */
    private final Handler handler = new Handler();
    /**
     * Remaining sleep time in milliseconds, lowered by 1000 per tick.
     */
    private int sleepTimerMillis;
    /**
     * Stays 0 until a cover yields a vibrant swatch. It keeps the earlier colour when a new cover
     * yields none, and 0 makes the notification use the resource colour.
     */
    private int accentColor;
    /**
     * Owned by the service: recycled before a new station loads and on shutdown, and the
     * notification checks isRecycled before using it.
     */
    private Bitmap coverArt;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only start intents drive the service.
        return null;
    }

    private enum AudioFocus {
        NO_FOCUS_NO_DUCK,
        NO_FOCUS_CAN_DUCK,
        FOCUSED
    }

    /**
     * Starts without focus, so the first play requests it through updateAudioFocus.
     */
    private AudioFocus audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;

    /**
     * The error flag is read before shutdownService, because releasePlayer(true) inside it resets
     * state to 4 and the ACTION_ERROR broadcast would otherwise be lost. Clearing transitioning
     * first makes a cover load still in flight return in onCoverLoaded instead of opening a stream
     * on a stopped service.
     */
    private void finishService() {
        transitioning = false;
        pausedByUser = false;
        boolean wasInError = state == 5;
        try {
            shutdownService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wasInError) {
            broadcastAction(".action.ACTION_ERROR");
        } else {
            broadcastAction(".action.ACTION_STOP");
        }
    }

    @Override
    public void abandonAudioFocus() {
        try {
            if (focusHelper != null) {
                focusHelper.abandonFocus();
            }
            // With NO_FOCUS_NO_DUCK recorded, applyVolumeAndPlay pauses rather than starts until
            // focus is requested again.
            audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
            boolean isPlaying = (player != null) && player.isPlaying();
            if (isPlaying) {
                pausePlayback();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioFocusGained() {
        try {
            // Records focus as held if the request succeeds, so that applyVolumeAndPlay picks full
            // volume.
            updateAudioFocus();
            // A user pause is not undone when focus returns; a ducked stream gets its full volume
            // back.
            if ((state == 2) || ((state == 3) && !pausedByUser)) {
                state = 2;
                applyVolumeAndPlay();
                updateNotification();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioFocusLost(boolean canDuck) {
        try {
            // Only the recorded focus changes here. applyVolumeAndPlay then drops the volume to
            // 0.1 for a duckable loss, or pauses (2 to 3) for a full loss. pausedByUser is left
            // untouched, so a later gain resumes a stream paused this way.
            audioFocus = canDuck ? AudioFocus.NO_FOCUS_CAN_DUCK : AudioFocus.NO_FOCUS_NO_DUCK;
            if ((player != null) && player.isPlaying()) {
                applyVolumeAndPlay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Anything but paused (3) or idle (4) goes to pausePlayback, which acts only in state 2. So a
     * toggle while loading (1) has no effect as long as the player and the station exist.
     */
    private void togglePlayback() {
        try {
            if (state != 3 && state != 4) {
                pausePlayback();
            } else {
                startPlayback(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recycleCoverArt() {
        try {
            if (coverArt != null) {
                coverArt.recycle();
                coverArt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pausePlayback() {
        // With no station or player there is nothing to pause; this counts as an error, and the
        // service ends with ACTION_ERROR.
        if ((currentStation != null) && (player != null)) {
            try {
                if (state == 2) {
                    state = 3;
                    player.pause();

                    updateNotification();
                    broadcastAction(".action.ACTION_PAUSE");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A player that throws on pause is abandoned by moving on to the next station.
                skipToNext();
            }

        } else {
            state = 5;
            finishService();
        }
    }

    private void startPlayback(boolean reload) {
        // Re-read on every call, so a station chosen elsewhere through PlaybackManager is the one
        // that plays.
        currentStation = PlaybackManager.getInstance().getCurrentStation();
        if ((currentStation == null)) {
            state = 5;
            finishService();
        } else {
            // A fresh load runs from idle, from playing (which restarts the stream), or when
            // reload is forced; only a pause (3) is resumed in place. Other codes, such as loading
            // (1), do nothing when reload is false.
            if ((state == 4) || (state == 2) || reload) {
                startPlaying();
                // Sent even when startPlaying skipped the load because one was already under way.
                broadcastAction(".action.ACTION_NEXT");

            } else if (state == 3) {
                state = 2;
                updateAudioFocus();
                applyVolumeAndPlay();
                updateNotification();
            }
        }
    }

    private void shutdownService() {
        // Pending sleep ticks go first, so a countdown cannot fire finishService again on a
        // stopped service.
        handler.removeCallbacksAndMessages(null);
        recycleCoverArt();
        releasePlayer(true);
        try {
            // Leaving the foreground with true also removes the notification.
            stopForeground(true);
            stopSelf();
            PlaybackManager.getInstance().onServiceStopped();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With resetState false the current code is kept; onTrackComplete relies on this so that a
     * later toggle still sees 6 or 7 and reloads.
     */
    private void releasePlayer(boolean resetState) {
        try {
            if (player != null) {
                player.release();
                PlaybackManager.getInstance().clearPlayer();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resetState) {
            state = 4;
        }
    }

    private void broadcastAction(String action) {
        // -1 is the no-value marker, so no "value" extra is attached.
        broadcastActionWithValue(action, -1);
    }

    /**
     * Every event goes out on one action, package name plus .action.ACTION_BROADCAST_PLAYER, with
     * the event name in KEY_ACTION. Any value other than -1 goes into "value" as a long, so a
     * sleep value of 0 is still sent.
     */
    private void broadcastActionWithValue(String action, long value) {
        try {
            Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
            intent.putExtra("KEY_ACTION", action);
            if (value != -1) {
                intent.putExtra("value", value);
            }
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same broadcast, but "value" is always attached as text, even when it is null or empty.
     */
    private void broadcastActionWithText(String action, String value) {
        try {
            Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
            intent.putExtra("KEY_ACTION", action);
            intent.putExtra("value", value);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playUrl(final String uri) {
        createPlayer();
        try {
            if (player != null) {
                // State 1 is set before play, so a callback that moves the state on is not
                // overwritten afterwards.
                state = 1;
                player.play(uri);
            }

        } catch (Exception e) {
            e.printStackTrace();
            state = 5;
            finishService();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Passing this service as listener routes focus changes to the AudioFocusListener methods
        // below.
        focusHelper = new FocusHelper(getApplicationContext(), this);

        noisyReceiver = new YPYIntentReceiver() { };
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(noisyReceiver);
        shutdownService();
        // Runs after shutdown, when player is already null, so it only gives up focus and pauses
        // nothing.
        abandonAudioFocus();
    }

    private static final int NOTIFICATION_ID = 1000;

    private void updateNotification() {
        try {

            // The setting picks which main activity the notification opens, and whether it offers
            // station skipping: previous and next appear only with several stations.
            boolean is_one_station_only = AppSettings.getInstance(getApplicationContext()).isSingleRadio();

            PendingIntent pendingIntent;
            String package_name = getPackageName();
            if (is_one_station_only) {
                Intent intent = new Intent(getApplicationContext(), XSingleRadioMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1000, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                Intent intent = new Intent(getApplicationContext(), XMultiRadioMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1000, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }

            String notificationChannelId = getPackageName()+ "hardstyle.N2";
            String notificationChannelName = getPackageName()+ "XRadioChannel";

            // Below Android 8 no channel is created; the compat builder then ignores the channel
            // id.
            if (DeviceUtils.isAtLeastOreo()) {
                try {
                    NotificationChannel notificationChannel =
                            new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_LOW);

                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);


                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no station, the title falls back to the app name.
            String contentTitle = currentStation != null ? currentStation.getName() : getString(R.string.app_name);

            String contentText = currentStation != null ? currentStation.getDescription() : getString(R.string.str_no_station);

            // Once stream metadata has set a singer, the song info replaces the station
            // description. An empty result falls back to the no-station text.
            if (currentStation != null && !TextUtils.isEmpty(currentStation.getSinger())){
                contentText = currentStation.getSongInfo();
            }

            if (TextUtils.isEmpty(contentText)) {
                contentText = getString(R.string.str_no_station);
            }

            // Stop, toggle, previous and next all use request code 100 and flags 0. Their
            // different actions keep them apart as PendingIntents, since intent matching compares
            // the action.
            Intent stopIntent = new Intent(this, YPYIntentReceiver.class);
            stopIntent.setAction(package_name+".action.ACTION_STOP");
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 100, stopIntent, 0);


            MediaStyle mediaStyle = new MediaStyle();

            if (!is_one_station_only) {
                // The indices follow the order of the addAction calls below: previous, play and
                // next with several stations; play and close with one.
                mediaStyle.setShowActionsInCompactView(0, 1, 2);
            } else {
                mediaStyle.setShowActionsInCompactView(0, 1);
            }

            mediaStyle.setCancelButtonIntent(stopPendingIntent);
            mediaStyle.setShowCancelButton(true);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
            builder.setStyle(mediaStyle);
            builder.setAutoCancel(true);
            // Dismissing the notification sends the same stop broadcast as the cancel button.
            builder.setDeleteIntent(stopPendingIntent);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.ic_notification);
            if (accentColor != 0) {
                builder.setColor(accentColor);
            } else {
                builder.setColor(ContextCompat.getColor(this, R.color.color_notification));
            }
            builder.setColorized(true);
            builder.setShowWhen(true);

            try {
                if (coverArt != null && !coverArt.isRecycled()) {
                    builder.setLargeIcon(coverArt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent playIntent = new Intent(this, YPYIntentReceiver.class);
            playIntent.setAction(package_name+".action.ACTION_TOGGLE_PLAYBACK");
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 100, playIntent, 0);
            // The play icon follows PlaybackManager's view of playback, not this service's state
            // code.
            boolean isPlaying = PlaybackManager.getInstance().isPlaying();
            if (!is_one_station_only) {

                Intent prevIntent = new Intent(this, YPYIntentReceiver.class);
                prevIntent.setAction(package_name+ ".action.ACTION_PREVIOUS");
                PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this, 100, prevIntent, 0);

                // icons are mirrored for right-to-left layouts
                builder.addAction(isRtl() ? R.drawable.ic_player_next_24px : R.drawable.ic_player_previous_24px, "Previous", prevPendingIntent);
                builder.addAction(isPlaying ? R.drawable.ic_player_pause_24px : R.drawable.ic_player_playing_24px, "Play", playPendingIntent);

                Intent nextIntent = new Intent(this, YPYIntentReceiver.class);
                nextIntent.setAction(package_name+ ".action.ACTION_NEXT");
                PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 100, nextIntent, 0);
                builder.addAction(isRtl() ? R.drawable.ic_player_previous_24px : R.drawable.ic_player_next_24px, "Next", nextPendingIntent);
            } else {
                builder.addAction(isPlaying ? R.drawable.ic_player_pause_24px : R.drawable.ic_player_playing_24px, "Play", playPendingIntent);
                builder.addAction(R.drawable.ic_notification_close, "Close", stopPendingIntent);
            }

            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Notification notification = builder.build();
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Each update re-posts the notification through startForeground under the same id,
            // replacing the previous one.
            startForeground(NOTIFICATION_ID, notification);

            // A prepared but non-playing stream, such as a paused one, leaves the foreground but
            // keeps the notification (false). The user can then swipe it away, which fires the
            // stop delete intent.
            if (PlaybackManager.getInstance().isPrepared() && !isPlaying) {
                stopForeground(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleSleepTick() {
        try {
            // Ticks stop once the remaining time is used up; each tick waits one second and
            // schedules the next.
            if (sleepTimerMillis > 0) {
                handler.postDelayed(() -> onSleepTick(), 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap loadCoverBitmap(String url) {
        Bitmap bitmap = null;
        final int maxBitmapSize = 200;
        try {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http")) {
                    InputStream inputStream = HttpStreamLoader.openStream(url);
                    if (inputStream != null) {
                        bitmap = BitmapDecoder.decodeSampledBitmap(inputStream, maxBitmapSize, maxBitmapSize);
                        inputStream.close();
                    }
                } else {
                    InputStream inputStream = null;
                    if (url.startsWith("file:///android_asset/")) {
                        url = url.replace("file:///android_asset/", "");
                        Logger.debug("DCM", "========>startGetBitmap=" + url);
                        inputStream = getAssets().open(url);
                    }

                    if (inputStream != null) {
                        bitmap = BitmapDecoder.decodeSampledBitmap(inputStream, maxBitmapSize, maxBitmapSize);
                        inputStream.close();
                    }
                }
            } else {
                // An empty URL gets the bundled default cover, so the palette step below still
                // runs.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_cover);
            }

            if (bitmap != null) {
                // Runs on the calling background thread. Only a vibrant swatch changes
                // accentColor; otherwise the earlier colour stays.
                Palette.Swatch swatch = Palette.from(bitmap).generate().getVibrantSwatch();
                if (swatch != null) {
                    accentColor = swatch.getRgb() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private boolean isRtl() {
        try {
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void fetchCoverArt(String singer, String songName, final StreamPlayer.TrackInfo info) {
        // The lookup runs only when the device is online, track info exists to receive the result,
        // and there is at least a singer or a song name. The network work runs on a background
        // thread.
        if (NetworkUtils.isOnline(this) && info != null) {
            if (!TextUtils.isEmpty(singer) || !TextUtils.isEmpty(songName)) {
                Executors.getInstance().backgroundThread()
                        .execute(()-> loadCoverArt(singer, songName, info));
            }
        }
    }



    /**
     * Synchronized with loadCoverInBackground on the service's monitor. While a load is in
     * progress, transitioning makes any further call return without starting another.
     */
    private synchronized void startPlaying() {
        // Focus is requested before the load, so onPrepared can start playback at full volume.
        updateAudioFocus();
        if (!transitioning) {

            // Stays idle until playUrl creates the player and sets 1.
            state = 4;
            transitioning = true;
            if (currentStation == null) {
                state = 5;
                finishService();
            } else {
                if (player != null) {
                    releasePlayer(true);
                }
                loadCoverInBackground();
            }
        }
    }

    private void updateSleepTimer(){
        try {
            int sleepMinutes = AppSettings.getSleepTime(this);

            handler.removeCallbacksAndMessages(null);
            if (sleepMinutes > 0) {
                sleepTimerMillis = sleepMinutes * 60 * 1000;
                scheduleSleepTick();
            } else {
                broadcastActionWithValue(".action.ACTION_UPDATE_SLEEP_MODE", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the previous player, tells the UI a load began, and drops the old cover. It then
     * redraws the notification without the cover before the background work starts.
     * setLoading(true) is cleared again by the player's onPrepared or onError.
     */
    private synchronized void loadCoverInBackground() {
        if (currentStation != null) {
            releasePlayer(true);
            broadcastAction(".action.ACTION_LOADING");
            recycleCoverArt();

            updateNotification();
            PlaybackManager.getInstance().setLoading(true);
            Executors.getInstance().backgroundThread()
                    .execute(() -> loadCoverInBackgroundTask());

        }
    }

    private void updateAudioFocus() {
        try {
            // Requests focus only when it is not already held. A refused request leaves the old
            // value, so applyVolumeAndPlay then plays ducked or not at all.
            if (audioFocus != null && audioFocus != AudioFocus.FOCUSED) {
                if (focusHelper != null) {
                    if (focusHelper.requestFocus()) {
                        audioFocus = AudioFocus.FOCUSED;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyVolumeAndPlay(){
        try {
            // Acts only when prepared (2) or paused (3). With no focus it pauses and sends no
            // ACTION_PLAY. Duckable focus plays at 10% volume, and held focus at full volume.
            // start is called only if the player is not already playing.
            if (player != null && (state == 2 || state == 3)) {
                if (audioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                    if (player.isPlaying()) {
                        pausePlayback();
                    }
                    return;
                } else if (audioFocus == AudioFocus.NO_FOCUS_CAN_DUCK) {
                    player.setVolume(0.1f);

                } else {
                    player.setVolume(1.0f);
                }

                if (!player.isPlaying()) {
                    player.start();
                }
                broadcastAction(".action.ACTION_PLAY");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createPlayer() {
        try {
            String prev_uri = currentStation != null ? currentStation.getPreviousUri() : null;
            player = new StreamPlayer(this, prev_uri);

            player.setPlayerListener(new StreamPlayer.PlayerListener() {
                @Override
                public void onError() {
                    try {
                        // Clears loading, then state 5 makes finishService broadcast ACTION_ERROR.
                        PlaybackManager.getInstance().setLoading(false);
                        broadcastAction(".action.ACTION_DIMINISH_LOADING");
                        state = 5;
                        finishService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPrepared() {
                    broadcastAction(".action.ACTION_DIMINISH_LOADING");
                    // Set to 2 before applyVolumeAndPlay, which ignores any other code.
                    state = 2;
                    PlaybackManager.getInstance().setLoading(false);
                    applyVolumeAndPlay();
                    updateNotification();
                }

                @Override
                public void onUpdateMetaData(StreamPlayer.TrackInfo trackInfo) {

                    // Each update rewrites the station's singer and song, which updateNotification
                    // then shows as its content text.
                    PlaybackManager.getInstance().setTrackInfo(trackInfo);
                    if (trackInfo != null) {
                        String singer = trackInfo.singer;
                        String trackTitle = trackInfo.songName;

                        if (currentStation != null) {
                            currentStation.setSinger(singer);
                            currentStation.setSongName(trackTitle);
                        }

                        broadcastAction(".action.ACTION_UPDATE_INFO");
                        updateNotification();
                        //get cover image
                        fetchCoverArt(singer, trackTitle, trackInfo);
                    } else {
                        // Null metadata clears singer and song, so the notification falls back to
                        // the station description.
                        if (currentStation != null) {
                            currentStation.setSinger(null);
                            currentStation.setSongName(null);
                        }

                        updateNotification();

                        broadcastAction(".action.ACTION_RESET_INFO");
                    }
                }

                @Override
                public void onComplete() {
                    // Completion has its own state, so onStartCommand's toggle reloads instead
                    // of resuming.
                    state = 6;

                    onTrackComplete();
                    broadcastAction(".action.ACTION_COMPLETE");
                }
            });
            PlaybackManager.getInstance().setPlayer(player);
        } catch (Exception e) {
            e.printStackTrace();
            state = 5;
            finishService();
        }
    }

    private void onSleepTick() {
        // Example: a 1-minute timer is 60000 ms. After 60 ticks it reaches 0, the last broadcast
        // carries 0, and the service ends with ACTION_STOP.
        sleepTimerMillis -= 1000;
        broadcastActionWithValue(".action.ACTION_UPDATE_SLEEP_MODE", sleepTimerMillis);
        if (sleepTimerMillis <= 0) {
            finishService();
        } else {
            scheduleSleepTick();
        }
    }

    private void loadCoverArt(String singer, String songName, StreamPlayer.TrackInfo info) {
        // Runs on a background thread. An empty lookup is stored in the track info as an empty
        // string, while the broadcast carries the raw result.
        String url = CoverArtLookup.findImageUrl(singer, songName);
        Log.e("DCM", "=====>startGetImageOfSong=" + url);
        info.imageUrl = (!TextUtils.isEmpty(url)) ? url : "";
        broadcastActionWithText(".action.ACTION_UPDATE_COVER_ART", url);
    }

    /**
     * Runs on the main thread; transitioning is cleared only after playUrl, so no other load
     * starts before this one is handed to the player. A stop during the load has cleared it
     * already, and then no stream is started.
     */
    private void onCoverLoaded(Bitmap bitmap, String uriStream) {
        if (!transitioning) {
            return;
        }
        // The cover is kept before playUrl, so a failing open that reaches shutdownService
        // recycles it too.
        coverArt = bitmap;
        playUrl(uriStream);

        transitioning = false;
    }

    private void loadCoverInBackgroundTask(){
        // Reached only through loadCoverInBackground, which posts it only while a station is set.
        // Both URLs and the bitmap are resolved here, off the main thread, and the result goes
        // back through the main-thread executor.
        String uriStream = currentStation.getStreamUri(this);
        Log.e("DCM", "========>uriStream=" + uriStream);
        final String url = currentStation.getImageUrl(AppSettings.getInstance(this).getServerUrl());
        final Bitmap bitmap = loadCoverBitmap(url);
        Executors.getInstance().mainThread()
                .execute(() -> onCoverLoaded(bitmap, uriStream));

    }

    private void onTrackComplete() {
        // Used for completion and connection loss. It clears transitioning and releases the player
        // but keeps code 6 or 7, which the toggle branch of onStartCommand turns into a reload.
        transitioning = false;
        try {
            if (player != null) {
                releasePlayer(false);
            }
            updateNotification();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void skipToNext() {
        try {
            pausedByUser = false;
            // PlaybackManager moves to the next station and returns it; null ends the service with
            // ACTION_ERROR.
            currentStation = PlaybackManager.getInstance().nextStation();
            if (currentStation != null) {
                startPlaying();
            } else {
                state = 5;
                finishService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playFromStart() {
        pausedByUser = false;
        startPlayback(true);
    }

    private void skipToPrevious() {
        try {
            pausedByUser = false;
            // Same as skipToNext, in the other direction.
            currentStation = PlaybackManager.getInstance().previousStation();
            if (currentStation != null) {
                startPlaying();
            } else {
                state = 5;
                finishService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each command is matched against the package name plus a suffix. The match ignores case,
        // except for the sleep and connection-lost actions.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                String package_name = getPackageName();
                if (action.equalsIgnoreCase(package_name+ ".action.ACTION_TOGGLE_PLAYBACK")) {
                    // After completion (6) or connection loss (7) the player is gone, so a toggle
                    // re-arms the sleep timer and reloads the station instead of resuming.
                    if (state == 6 || state == 7) {
                        updateSleepTimer();
                        playFromStart();
                    } else {
                        // Recorded before toggling: a toggle from playing (2) is a user pause that
                        // a focus gain must not undo.
                        pausedByUser = state == 2;
                        togglePlayback();
                    }
                } else if (action.equalsIgnoreCase(package_name+ ".action.ACTION_PLAY")) {
                    // Play, next, previous and stop redraw the notification first, so
                    // startForeground runs early in the command.
                    updateNotification();
                    updateSleepTimer();
                    playFromStart();
                } else if (action.equalsIgnoreCase(package_name+".action.ACTION_NEXT")) {
                    updateNotification();
                    skipToNext();
                } else if (action.equalsIgnoreCase(package_name+ ".action.ACTION_PREVIOUS")) {
                    updateNotification();
                    skipToPrevious();
                } else if (action.equalsIgnoreCase(package_name+ ".action.ACTION_STOP")) {
                    updateNotification();
                    finishService();
                } else if (action.equals(package_name+ ".action.ACTION_UPDATE_SLEEP_MODE")) {
                    updateSleepTimer();
                } else if (action.equals(package_name + ".action.ACTION_CONNECTION_LOST")) {
                    // Handled like completion, but with its own code and broadcast.
                    state = 7;
                    onTrackComplete();
                    broadcastAction(".action.ACTION_CONNECTION_LOST");
                }
            }

        }
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }
}
