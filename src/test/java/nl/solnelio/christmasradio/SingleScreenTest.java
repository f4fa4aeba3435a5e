package nl.solnelio.christmasradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hostservices.ShadowCastContext;
import hostservices.ShadowCastSession;
import hostservices.ShadowGoogleApiAvailability;
import hostservices.ShadowRemoteMediaClient;
import hostservices.ShadowSession;
import hostservices.ShadowSessionManager;
import stubserver.RadioStubServer;
import unnamed.PlaybackManager;

/**
 * The single screen, opened by the launcher when the app is set to one station.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowCastContext.class, ShadowSessionManager.class,
        ShadowSession.class, ShadowCastSession.class, ShadowRemoteMediaClient.class})
public class SingleScreenTest {

    private RadioStubServer server;

    @After
    public void stopServer() {
        server.stop();
        ShadowCastContext.reset();
        PlaybackManager.getInstance().release();
        PlaybackManager.getInstance().setStationList(null);
    }

    @Test
    public void theSingleScreenStartsPlayingItsFirstStationAndShowsItsTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = RadioStubServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("single_radio", true)
                .putString("server_url", "http://localhost:" + server.getPort() + "/").commit();

        XSingleRadioMainActivity screen = (XSingleRadioMainActivity) StartAppTest.startFromLauncher();

        assertEquals(app.getPackageName() + ".action.ACTION_PLAY", shadowOf(app).getNextStartedService().getAction());
        assertEquals("Jingle Bell Radio", PlaybackManager.getInstance().getCurrentStation().getName());
        assertEquals("Jingle Bell Radio", screen.binding.content.title.getText().toString());
    }
}
