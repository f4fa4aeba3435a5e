package nl.solnelio.christmasradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A host without Google Play services: no host stand-ins are listed, so the libraries answer as they do there.
 */
@RunWith(RobolectricTestRunner.class)
public class WithoutPlayServicesTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The splash shows Play services' error dialog instead of a main screen, and asks again on return. */
    @Test
    public void splashShowsTheErrorPathAndOpensNoMainScreen() throws Exception {
        ActivityController<XRadioSplashActivity> splash = Robolectric.buildActivity(XRadioSplashActivity.class).setup();
        idle();

        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());
        assertNotNull(splash.get().getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        splash.pause().resume();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** Without a cast context the main screen still comes up, with no cast helper and no queue item. */
    @Test
    public void mainScreenWorksWithoutCast() throws Exception {
        XMultiRadioMainActivity screen = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup().get();
        idle();

        assertNull(screen.castHelper);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_queue).isVisible());
    }
}
