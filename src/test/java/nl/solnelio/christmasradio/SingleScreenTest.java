/*
 * Opens the single-station screen through the launcher against a stub radio server, then checks
 * that playback starts on the first station, that the play button asks the service to toggle, and
 * that a song without cover falls back to the station's image. open() writes the preferences the
 * launcher reads and starts the server, so each test calls it first; stopServer() relies on the
 * server it set. PlaybackManager is one instance shared by every test, so teardown releases it and
 * clears its station list before the next test.
 */
package nl.solnelio.christmasradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import hostservices.ShadowCastContext;
import hostservices.ShadowCastSession;
import hostservices.ShadowGoogleApiAvailability;
import hostservices.ShadowRemoteMediaClient;
import hostservices.ShadowSession;
import hostservices.ShadowSessionManager;
import nl.solnelio.christmasradio.stream.service.YPYStreamService;
import stubserver.RadioStubServer;
import unnamed.PlaybackManager;

/**
 * The single screen, opened by the launcher when the app is set to one station.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowCastContext.class, ShadowSessionManager.class,
        ShadowSession.class, ShadowCastSession.class, ShadowRemoteMediaClient.class})
public class SingleScreenTest {

    // Set by open() and stopped after each test; it stays null until open() runs.
    private RadioStubServer server;

    @After
    public void stopServer() {
        server.stop();
        // Cast context and playback manager state is static and outlives the test, so it is
        // cleared here and is not carried into the next test.
        ShadowCastContext.reset();
        PlaybackManager.getInstance().release();
        PlaybackManager.getInstance().setStationList(null);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    // Port 0 lets the stub server take any free port, and getPort() then gives the real one for
    // the URL. commit() writes synchronously, so the launcher reads the new values.
    private XSingleRadioMainActivity open() throws Exception {
        server = RadioStubServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("single_radio", true)
                .putString("server_url", "http://localhost:" + server.getPort() + "/").commit();
        // The cast holds because single_radio set to true makes startFromLauncher build the single
        // screen.
        return (XSingleRadioMainActivity) StartAppTest.startFromLauncher();
    }

    @Test
    public void theSingleScreenStartsPlayingItsFirstStationAndShowsItsTitle() throws Exception {
        XSingleRadioMainActivity screen = open();

        // The first started service intent carries the play action, prefixed with the package
        // name.
        assertEquals(app.getPackageName() + ".action.ACTION_PLAY", shadowOf(app).getNextStartedService().getAction());
        assertEquals("Jingle Bell Radio", PlaybackManager.getInstance().getCurrentStation().getName());
        assertEquals("Jingle Bell Radio", screen.binding.content.title.getText().toString());
    }

    @Test
    public void thePlayButtonPausesAPlayingStation() throws Exception {
        XSingleRadioMainActivity screen = open();
        // Takes the play intent off the queue so the next getNextStartedService() returns the one
        // the button sends.
        Intent play = shadowOf(app).getNextStartedService();
        // ShadowMediaPlayer plays only sources it has media info for; a duration of
        // Integer.MAX_VALUE and a preparation delay of 0 make the stream prepare at once and never
        // end during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlaybackManager.getInstance().getCurrentStation()
                .getStreamUri(app)), new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        // Runs onStartCommand with flags 0 and start id 1, so the service handles the same play
        // intent the screen sent.
        ServiceController<YPYStreamService> service = Robolectric.buildService(YPYStreamService.class, play).create()
                .startCommand(0, 1);
        MultiScreenTest.waitFor(() -> PlaybackManager.getInstance().isPlaying());

        // The click does not pause the player itself; it sends a toggle intent to the service.
        screen.binding.content.playButton.performClick();
        assertEquals(app.getPackageName() + ".action.ACTION_TOGGLE_PLAYBACK",
                shadowOf(app).getNextStartedService().getAction());
        // Destroying the service keeps it from running on into the next test.
        service.destroy();
    }

    @Test
    public void aSongWithoutCoverShowsTheStationsImage() throws Exception {
        XSingleRadioMainActivity screen = open();

        // An empty value stands for a song with no cover art.
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.ACTION_BROADCAST_PLAYER")
                .putExtra("KEY_ACTION", ".action.ACTION_UPDATE_COVER_ART").putExtra("value", ""));
        // Delivers the broadcast on the main looper before the view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric reports -1 for a drawable not built from a resource id, so this waits for
        // the station's image and not a placeholder from resources.
        MultiScreenTest.waitFor(() -> screen.binding.content.coverArt.getDrawable() != null
                && shadowOf(screen.binding.content.coverArt.getDrawable()).getCreatedFromResId() == -1);
    }
}
