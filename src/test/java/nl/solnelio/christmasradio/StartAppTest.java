/*
 * Starts the app from its splash screen under Robolectric, with the stub radio server on loopback
 * and the cast classes shadowed, then draws the screen that came up. Native graphics and the
 * w360dp-h640dp-xhdpi qualifiers (2 pixels per dp, so 720 by 1280) make the drawing hold real
 * pixels. collectStationNames walks the view tree for the rows that are shown, the screen is saved
 * as a PNG, and the test expects the multi-station screen with four rows. startFromLauncher is
 * static and the other screen tests call it after writing their own preferences.
 */
package nl.solnelio.christmasradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import hostservices.ShadowCastContext;
import hostservices.ShadowCastSession;
import hostservices.ShadowGoogleApiAvailability;
import hostservices.ShadowRemoteMediaClient;
import hostservices.ShadowSession;
import hostservices.ShadowSessionManager;
import stubserver.RadioStubServer;

/**
 * The README's start: the launcher under Robolectric, the stub server on loopback and the host's Play services played by
 * the stand-ins in stubs/host. Saves a PNG of the screen that came up and prints the visible station names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowGoogleApiAvailability.class, ShadowCastContext.class,
        ShadowSessionManager.class, ShadowSession.class, ShadowCastSession.class, ShadowRemoteMediaClient.class})
public class StartAppTest {

    // Started before each test and stopped after it; its port goes into server_url.
    private RadioStubServer server;

    @Before
    public void startServer() throws Exception {
        server = RadioStubServer.start(0);
        // commit() is synchronous, so the launcher started later reads this URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://localhost:" + server.getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
        // Cast context state is static and would otherwise carry over into later tests.
        ShadowCastContext.reset();
    }

    /**
     * Runs the main looper until the launcher has handed over to the next screen. The cast intro overlay counts as
     * already seen: its pulse restarts itself for ever, and Robolectric's frames, which advance the clock themselves,
     * would keep the looper's idle() running.
     */
    static Activity startFromLauncher() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("googlecast-introOverlayShown", true).commit();
        // setup() runs create, start and resume on the splash.
        Activity splash = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        Intent next = null;
        // Up to 100 rounds of 50 ms, about five seconds of real time. The sleep gives background
        // work time to finish, and idle() runs what it posted to the main looper. If no screen
        // starts in that time, next stays null and the next line throws a NullPointerException.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Any component other than the single screen is built as the multi-station screen.
        Class<? extends Activity> screenClass = next.getComponent().getClassName().equals(
                XSingleRadioMainActivity.class.getName()) ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class;
        // The screen is built from the launcher's own intent, so its extras reach it; the focus
        // change matches what a shown window gets.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().windowFocusChanged(true).get();
        // About one more second (20 rounds of 50 ms) for the loads started by the new screen to
        // finish.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    // Collects the text of each shown row in a RecyclerView that has a station name view; it stops
    // at the RecyclerView and does not walk into rows. Only rows the list has laid out are
    // children, so rows scrolled out of view are not counted.
    private static void collectStationNames(View v, List<String> names) {
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView name = row.findViewById(R.id.tv_radio_name);
                if (name != null && row.isShown()) {
                    names.add(name.getText().toString());
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectStationNames(((ViewGroup) v).getChildAt(i), names);
            }
        }
    }

    @Test
    public void launcherOpensTheHomeListAndDrawsIt() throws Exception {
        Activity screen = startFromLauncher();
        // With single_radio unset, the launcher opens the multi-station screen.
        assertEquals(XMultiRadioMainActivity.class, screen.getClass());

        View root = screen.getWindow().getDecorView();
        List<String> names = new ArrayList<>();
        collectStationNames(root, names);
        System.out.println("Visible stations: " + names);

        // Sized from the decor view, which has already been laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The app.render.out system property overrides the path; the default is relative to the
        // working directory, whose target folder must exist or FileOutputStream throws.
        File out = new File(System.getProperty("app.render.out", "target/screen.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored; compress() returns false if
            // writing fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
        // Checked after the picture is saved, so the PNG exists even when the count is wrong.
        assertEquals(4, names.size());
    }
}
