/*
 * Checks the playback service's rules with the service and stations that StreamServiceTestBase
 * sets up, driven through its helpers such as play, send and await. Focus changes are passed
 * straight to the listener of the last focus request, stream errors and lengths come from
 * ShadowMediaPlayer, and time is moved on with idleFor on the main looper. Each test starts a
 * station first, because the focus listener and the player exist only once playback has begun.
 */
package nl.solnelio.christmasradio.stream.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import unnamed.AppSettings;
import unnamed.PlaybackManager;
import unnamed.Station;

/**
 * The rules the playback jobs rest on: audio focus, the second stream link, titles, the end of a stream, stop, the
 * sleep timer switched off and the receiver's guards.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest extends StreamServiceTestBase {

    /** Sends a focus change the way AudioManager does, to the listener FocusHelper registered. */
    private void focusChange(int change) {
        // Needs a focus request already made; with none, getLastAudioFocusRequest() returns null
        // and this throws.
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
    }

    // Audio focus

    @Test
    public void transientFocusLossPausesAndRegainResumes() throws Exception {
        play(stations.get(0));

        // Forgets the broadcasts recorded so far, so the pause found next comes from the focus
        // loss.
        shadowOf(app).clearBroadcastIntents();
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(actions().contains(".action.ACTION_PAUSE"));
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(isPlaying());
        // A second loss after the regain pauses again, so resuming on the regain did not switch
        // the pausing off.
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(isPlaying());
    }

    @Test
    public void duckLowersTheVolumeAndRegainRestoresIt() throws Exception {
        play(stations.get(0));
        // Reads the service's private player and its MediaPlayer by field name, so renaming either
        // field breaks this test.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(
                ReflectionHelpers.getField(controller.get(), "player"), "mediaPlayer"));

        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the volume to 0.1 and keeps playing; the zero delta means the values must
        // match exactly.
        assertEquals(0.1f, player.getLeftVolume(), 0f);
        assertTrue(isPlaying());
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player.getLeftVolume(), 0f);
    }

    @Test
    public void permanentFocusLossPausesAndGivesFocusUp() throws Exception {
        play(stations.get(0));

        // A permanent loss both pauses and abandons the focus request.
        focusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(isPlaying());
        assertNotNull(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void focusRegainLeavesAUserPauseAlone() throws Exception {
        play(stations.get(0));
        // A pause by the user is not undone by a later focus gain.
        send(".action.ACTION_TOGGLE_PLAYBACK");

        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(isPlaying());
    }

    // The stream

    @Test
    public void failingFirstLinkFallsBackToTheSecond() throws Exception {
        Station station = stations.get(0);
        // setDataSource on the first link throws an IOException, so the singer checked below comes
        // from the second link.
        ShadowMediaPlayer.addException(DataSource.toDataSource(station.getStreamUri(app)), new IOException());
        play(station);

        await(".action.ACTION_UPDATE_INFO");
        assertEquals("Choir of St. Nowhere", station.getSinger());
    }

    @Test
    public void stationWithoutTitleShowsItsDescription() throws Exception {
        Station station = stations.get(2);
        // The earlier singer shows that old info is cleared: a station without a title shows no
        // song info and its description in the notification.
        station.setSinger("Earlier Singer");
        play(station);

        await(".action.ACTION_RESET_INFO");
        assertNull(station.getSongInfo());
        assertEquals(station.getDescription(),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void toggleReloadsAStreamThatEndedOrLostItsConnection() throws Exception {
        Station station = stations.get(0);
        // The clock is then moved on 1500 ms, past the 1000 given here, and the stream is expected
        // to complete.
        register(station.getStreamUri(app), 1000, 0);
        play(station);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(actions().contains(".action.ACTION_COMPLETE"));
        shadowOf(app).clearBroadcastIntents();
        // After the stream ended, toggle reloads it (loading, then play) and does not just resume.
        send(".action.ACTION_TOGGLE_PLAYBACK");
        await(".action.ACTION_PLAY");
        assertTrue(actions().contains(".action.ACTION_LOADING"));

        // A lost connection leaves the player unprepared, so the next toggle also reloads.
        send(".action.ACTION_CONNECTION_LOST");
        assertFalse(PlaybackManager.getInstance().isPrepared());
        shadowOf(app).clearBroadcastIntents();
        send(".action.ACTION_TOGGLE_PLAYBACK");
        await(".action.ACTION_PLAY");
    }

    // The end of the service

    @Test
    public void stopEndsTheSessionAndRemovesTheNotification() throws Exception {
        play(stations.get(0));

        send(".action.ACTION_STOP");
        assertTrue(actions().contains(".action.ACTION_STOP"));
        assertNull(notification());
        // Stop also releases the player, so it no longer counts as active.
        assertFalse(PlaybackManager.getInstance().isPlayerActive());
    }

    @Test
    public void sleepTimeOfZeroCancelsTheCountdown() throws Exception {
        play(stations.get(0));
        AppSettings.setSleepTime(app, 1);
        send(".action.ACTION_UPDATE_SLEEP_MODE");
        // Setting 1 and then 0 tests the cancel; two minutes pass on the clock and playback still
        // runs, so no countdown ran out.
        AppSettings.setSleepTime(app, 0);
        send(".action.ACTION_UPDATE_SLEEP_MODE");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0L, lastValue(".action.ACTION_UPDATE_SLEEP_MODE"));
        assertTrue(isPlaying());
    }

    // The receiver's guards

    @Test
    public void receiverDropsSkipsWhileLoadingAndNoiseWhenNotPlaying() throws Exception {
        Station station = stations.get(0);
        // Registered with -1 as its second value; the assertion below expects the station to be
        // still loading.
        register(station.getStreamUri(app), Integer.MAX_VALUE, -1);
        PlaybackManager.getInstance().setCurrentStation(station);
        // Sends play without waiting, so the skips and noise below arrive while the stream loads.
        send(".action.ACTION_PLAY");

        app.sendBroadcast(new Intent(PKG + ".action.ACTION_NEXT"));
        app.sendBroadcast(new Intent(PKG + ".action.ACTION_PREVIOUS"));
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Delivers the three broadcasts; the station stays loading and no service is started, so
        // the receiver dropped each one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlaybackManager.getInstance().isLoading());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
