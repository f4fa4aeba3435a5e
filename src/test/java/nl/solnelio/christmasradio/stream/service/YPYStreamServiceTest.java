/*
 * Drives YPYStreamService through the intents the screens and YPYIntentReceiver send. After each
 * step it checks the playback manager's state, the notification and the player broadcasts. Every
 * test begins from the base class's fixture: four bundled stations, each with a registered shadow
 * stream, and a created service. Between steps a test either waits with await for a broadcast or
 * idles the main looper, which runs posted work and, with idleFor, advances Robolectric's clock.
 */
package nl.solnelio.christmasradio.stream.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import unnamed.AppSettings;
import unnamed.PlaybackManager;
import unnamed.Station;

/**
 * The playback jobs: the service driven by the intents the screens and YPYIntentReceiver send.
 */
@RunWith(RobolectricTestRunner.class)
public class YPYStreamServiceTest extends StreamServiceTestBase {

    @Test
    public void playPreparesTheStreamAndPostsTheNotification() throws Exception {
        play(stations.get(0));

        assertTrue(isPlaying());
        Notification notification = notification();
        assertEquals("Jingle Bell Radio", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The same three actions are used below, where actions[1] serves as the play/pause button.
        assertEquals(3, notification.actions.length);
    }

    @Test
    public void toggleDoesPauseAndResume() throws Exception {
        play(stations.get(0));

        // Clearing before each command keeps an earlier ACTION_PLAY broadcast from satisfying the
        // next check.
        shadowOf(app).clearBroadcastIntents();
        send(".action.ACTION_TOGGLE_PLAYBACK");
        // Pause is checked with no await, so it must be broadcast within startCommand itself;
        // resuming has to be awaited.
        assertTrue(actions().contains(".action.ACTION_PAUSE"));
        assertFalse(isPlaying());

        shadowOf(app).clearBroadcastIntents();
        send(".action.ACTION_TOGGLE_PLAYBACK");
        await(".action.ACTION_PLAY");
        assertTrue(isPlaying());
    }

    @Test
    public void nextAndPreviousWrapRoundTheList() throws Exception {
        // The stations are 1, 2, 3 and 5, so the last one is station 5. NEXT from it must wrap to
        // station 1, and PREVIOUS from station 1 back to station 5.
        Station last = stations.get(stations.size() - 1);
        play(last);

        shadowOf(app).clearBroadcastIntents();
        send(".action.ACTION_NEXT");
        await(".action.ACTION_PLAY");
        assertEquals(stations.get(0), PlaybackManager.getInstance().getCurrentStation());

        shadowOf(app).clearBroadcastIntents();
        send(".action.ACTION_PREVIOUS");
        await(".action.ACTION_PLAY");
        assertEquals(last, PlaybackManager.getInstance().getCurrentStation());
    }

    @Test
    public void streamTitleReachesTheStationsSongInfo() throws Exception {
        Station station = stations.get(0);
        play(station);

        // The title is read from the stream after play, so the test waits for ACTION_UPDATE_INFO
        // before reading the song info.
        await(".action.ACTION_UPDATE_INFO");
        assertEquals("The Snowmen - Winter Lights", station.getSongInfo());
    }

    @Test
    public void failingStreamGivesAnError() throws Exception {
        Station station = stations.get(1);
        // The shadow player throws IOException when this data source is set. Play then ends in
        // ACTION_ERROR, with no active player, and the service stops itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource(station.getStreamUri(app)), new IOException());
        PlaybackManager.getInstance().setCurrentStation(station);
        send(".action.ACTION_PLAY");

        await(".action.ACTION_ERROR");
        assertFalse(PlaybackManager.getInstance().isPlayerActive());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void stopDuringTheLoadStartsNoStream() throws Exception {
        PlaybackManager.getInstance().setCurrentStation(stations.get(0));
        // STOP arrives right after PLAY, before the stream can be prepared; the loop then gives
        // the load about a second, 20 × 50 ms, to finish.
        send(".action.ACTION_PLAY");
        send(".action.ACTION_STOP");

        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(PlaybackManager.getInstance().isPlayerActive());
    }

    @Test
    public void sleepTimerCountsDownAndStopsTheService() throws Exception {
        play(stations.get(0));
        // Set to 1, the timer counts one minute. After 59 s of looper time the last countdown
        // value is 1000, the milliseconds left. One second later it is 0, and the service
        // broadcasts STOP and stops itself.
        AppSettings.setSleepTime(app, 1);
        send(".action.ACTION_UPDATE_SLEEP_MODE");

        // idleFor moves the main looper's clock forward, so the timer's delayed posts run with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(1000L, lastValue(".action.ACTION_UPDATE_SLEEP_MODE"));
        assertTrue(isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0L, lastValue(".action.ACTION_UPDATE_SLEEP_MODE"));
        assertTrue(actions().contains(".action.ACTION_STOP"));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(PlaybackManager.getInstance().isPlayerActive());
    }

    /** Noise reaches the receiver that the running service registers, the play button the manifest's. */
    @Test
    public void noiseAndTheNotificationsPlayButtonReachTheServiceThroughTheReceiver() throws Exception {
        play(stations.get(0));

        shadowOf(app).clearBroadcastIntents();
        // The noisy broadcast reaches the service's own registered receiver. That receiver asks
        // for a start with TOGGLE_PLAYBACK, which forwardStartedService delivers, so playback
        // pauses.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        forwardStartedService(".action.ACTION_TOGGLE_PLAYBACK");
        assertTrue(actions().contains(".action.ACTION_PAUSE"));

        shadowOf(app).clearBroadcastIntents();
        // This PendingIntent goes to the manifest's receiver, which asks for the same toggle. The
        // assertNull checks that it asked only once, and the toggle then resumes the paused
        // player.
        notification().actions[1].actionIntent.send();
        forwardStartedService(".action.ACTION_TOGGLE_PLAYBACK");
        assertNull(shadowOf(app).getNextStartedService());
        await(".action.ACTION_PLAY");
    }
}
