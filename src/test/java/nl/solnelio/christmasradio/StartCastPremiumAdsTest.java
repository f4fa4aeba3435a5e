/*
 * Covers the launcher's choice of screen, cast sessions, the premium purchase, ads and themes,
 * driving each through startFromLauncher with a fresh stub server. Cast sessions are started and
 * ended from the test through the session manager shadow of ShadowCastContext, which fires the
 * app's session callbacks. The PlaybackManager singleton is cleared in setUp, and tearDown resets
 * the cast context and the purchase flag, so no test sees another's state. The helpers walk the
 * view tree for station rows and drain the started-service queue, so each assertion sees only the
 * intents since the last drain.
 */
package nl.solnelio.christmasradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hostservices.ShadowCastContext;
import hostservices.ShadowCastSession;
import hostservices.ShadowGoogleApiAvailability;
import hostservices.ShadowRemoteMediaClient;
import hostservices.ShadowSession;
import hostservices.ShadowSessionManager;
import nl.solnelio.christmasradio.ypylibs.googlecast.YPYCastExpandActivity;
import stubserver.RadioStubServer;
import unnamed.AdCallback;
import unnamed.AdManager;
import unnamed.AppSettings;
import unnamed.PlaybackManager;
import unnamed.PurchaseManager;

/**
 * The launcher's modes, cast, premium and ads, with the host's Play services and cast part played by the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowCastContext.class, ShadowSessionManager.class,
        ShadowSession.class, ShadowCastSession.class, ShadowRemoteMediaClient.class})
public class StartCastPremiumAdsTest {

    // The Robolectric application, which holds the preferences and records the services and
    // activities started.
    private final Application app = RuntimeEnvironment.getApplication();
    private RadioStubServer server;

    @Before
    public void setUp() throws Exception {
        server = RadioStubServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://localhost:" + server.getPort() + "/").commit();
        // Cleared before each test, not only after, so a playback state left by an earlier test
        // class does not reach this one.
        PlaybackManager.getInstance().release();
        PlaybackManager.getInstance().setStationList(null);
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowCastContext.reset();
        // The purchase flag is static; premiumUserChoosesATheme sets it to true.
        PurchaseManager.setPurchasedForTest(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The toolbar's options menu, once its posted rebuild has run. */
    private static Menu menu(Activity screen) {
        // idleFor moves the paused clock on by 100 ms and runs the tasks that come due, which a
        // plain idle() would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /** The station rows on screen, in list order. */
    private static List<View> rows(View v, List<View> out) {
        // Only rows the list has laid out are children, so an index counts rows on screen, not
        // positions in the data.
        if (v instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) v).getChildCount(); i++) {
                View row = ((RecyclerView) v).getChildAt(i);
                if (row.isShown() && row.findViewById(R.id.tv_radio_name) != null) {
                    out.add(row);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rows(((ViewGroup) v).getChildAt(i), out);
            }
        }
        // Returns the list it was given, filled in depth-first order.
        return out;
    }

    private static View row(Activity screen, int index) {
        // Throws IndexOutOfBoundsException when fewer than index + 1 rows are shown.
        return rows(screen.getWindow().getDecorView(), new ArrayList<>()).get(index);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_radio_name)).getText().toString();
    }

    /** The actions of the services started since the last call. */
    private List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        // getNextStartedService() removes each intent it returns, so the loop empties the queue
        // and a second call right after returns an empty list.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void launcherOpensTheSingleScreenInSingleMode() throws Exception {
        // Set before launch, because the splash reads it to choose the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("single_radio", true).commit();
        assertEquals(XSingleRadioMainActivity.class, StartAppTest.startFromLauncher().getClass());
    }

    @Test
    public void castSessionConnectingStopsLocalPlaybackAndShowsTheQueueItem() throws Exception {
        Activity screen = StartAppTest.startFromLauncher();
        // Marks local playback as loading, so there is something for the connecting session to
        // stop.
        PlaybackManager.getInstance().setLoading(true);
        // Drains the intents from the launch, so the next check sees only those caused by the
        // session start.
        startedActions();

        ShadowCastContext.getSessionManagerShadow(app).startSession();

        assertTrue(startedActions().contains(app.getPackageName() + ".action.ACTION_STOP"));
        // The queue item shows only once a session is connected.
        assertTrue(menu(screen).findItem(R.id.menu_action_queue).isVisible());
    }

    @Test
    public void premiumItemRunsThePurchaseFlowAndStaysUnpaid() throws Exception {
        XMultiRadioMainActivity screen = (XMultiRadioMainActivity) StartAppTest.startFromLauncher();
        // Clears the dialogs recorded so far, so the null check below concerns only the premium
        // click.
        ShadowDialog.reset();

        shadowOf(screen).clickMenuItem(R.id.menu_action_premium);

        // Billing is unavailable here, so the purchase flow ends in a toast with no dialog, and
        // the user stays unpaid.
        assertEquals(screen.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isPremiumUser());
    }

    @Test
    public void everyThirdPlayRequestGoesThroughTheAd() throws Exception {
        XMultiRadioMainActivity screen = (XMultiRadioMainActivity) StartAppTest.startFromLauncher();
        int[] ads = new int[1];
        // Counts each call to show() and still runs the real one, so its callback carries on to
        // playback.
        screen.adManager = new AdManager() {
            @Override
            public void show(boolean hasPermission, AdCallback callback) {
                ads[0]++;
                super.show(hasPermission, callback);
            }
        };

        // Traced: clicks on rows 0 and 1 show no ad (count 0); the click on row 2 shows one (count
        // 1), and its station still becomes current through the ad's callback.
        row(screen, 0).performClick();
        row(screen, 1).performClick();
        assertEquals(0, ads[0]);
        row(screen, 2).performClick();

        assertEquals(1, ads[0]);
        assertEquals(name(row(screen, 2)), PlaybackManager.getInstance().getCurrentStation().getName());
    }

    /** Premium: no ads, no premium item, and the theme item chooses a theme saved 1-based. */
    @Test
    public void premiumUserChoosesATheme() throws Exception {
        // Set before launch, so the screen is built for a premium user.
        PurchaseManager.setPurchasedForTest(true);
        XMultiRadioMainActivity screen = (XMultiRadioMainActivity) StartAppTest.startFromLauncher();
        String[] themes = screen.getResources().getStringArray(R.array.request_theme_items);
        Menu menu = menu(screen);
        // A premium user gets no ad manager at all.
        assertNull(screen.adManager);
        assertFalse(menu.findItem(R.id.menu_action_premium).isVisible());

        shadowOf(screen).clickMenuItem(R.id.menu_action_theme);
        idle();
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) chooser.getRecyclerView()).getChildAt(1).performClick();
        idle();

        // Index 1 is saved as 2, and the menu title names themes[1].
        assertEquals(2, AppSettings.getThemeIndex(screen));
        assertEquals(String.format(screen.getString(R.string.str_change_theme), themes[1]),
                menu(screen).findItem(R.id.menu_action_theme).getTitle().toString());
    }

    /**
     * Play requests go to the cast device while connected, also after the session dropped mid-play and came back
     * (which reports the loss and resumes) and after it came back while the screen was paused; the queue item opens
     * the remote queue with what plays there.
     */
    @Test
    public void playRequestsStreamOnTheCastDeviceAcrossAReconnect() throws Exception {
        // The session manager shadow ends and restarts sessions, firing the app's session
        // callbacks each time.
        Activity screen = StartAppTest.startFromLauncher();
        ShadowSessionManager host = ShadowCastContext.getSessionManagerShadow(app);
        CastSession session = host.startSession();
        row(screen, 0).performClick();
        // The clicked station's name is the title loaded on the cast device.
        assertEquals(name(row(screen, 0)), remoteTitle(session));

        // Loading is set and the queue drained, so the loss below is reported while a stream is
        // under way and only the intents it causes are checked.
        PlaybackManager.getInstance().setLoading(true);
        startedActions();
        host.endSession();
        assertTrue(startedActions().contains(app.getPackageName() + ".action.ACTION_CONNECTION_LOST"));
        // The new session resumes with a toggle.
        session = host.startSession();
        assertTrue(startedActions().contains(app.getPackageName() + ".action.ACTION_TOGGLE_PLAYBACK"));
        row(screen, 1).performClick();
        // Each new session has its own remote client, so the title is read from the session just
        // returned.
        assertEquals(name(row(screen, 1)), remoteTitle(session));
        // The session ends and comes back while the screen is paused; after resume, the play
        // request must still reach the newest session.
        getInstrumentation().callActivityOnPause(screen);
        host.endSession();
        session = host.startSession();
        getInstrumentation().callActivityOnResume(screen);
        row(screen, 2).performClick();
        assertEquals(name(row(screen, 2)), remoteTitle(session));

        // The queue item starts the queue screen; it is built from that same intent, and its first
        // entry is the title playing remotely.
        shadowOf(screen).clickMenuItem(R.id.menu_action_queue);
        Intent next = shadowOf(screen).getNextStartedActivity();
        ListView queue = Robolectric.buildActivity(XRadioCastQueueActivity.class, next).setup().get()
                .findViewById(R.id.cast_queue_list);
        assertEquals(name(row(screen, 2)), queue.getAdapter().getItem(0));
    }

    @Test
    public void singleScreenPlayLoadsItsStationOnTheConnectedDevice() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("single_radio", true).commit();
        XSingleRadioMainActivity screen = (XSingleRadioMainActivity) StartAppTest.startFromLauncher();
        // The session is connected before the click, so play loads the single screen's station on
        // the device and not on the local player.
        CastSession session = ShadowCastContext.getSessionManagerShadow(app).startSession();

        screen.binding.content.playButton.performClick();

        assertEquals(screen.binding.content.title.getText().toString(), remoteTitle(session));
    }

    @Test
    public void expandedControllerOpensWithItsCastItem() throws Exception {
        // A session is started first, so the expanded controller opens with a connected cast
        // context.
        ShadowCastContext.getSessionManagerShadow(app).startSession();

        Activity controller = Robolectric.buildActivity(YPYCastExpandActivity.class).setup().get();

        // The cast route item is visible in the controller's menu once its rebuild has run.
        assertTrue(menu(controller).findItem(R.id.media_route_menu_item).isVisible());
    }

    /** The title the cast device plays, null when nothing was loaded there. */
    private static String remoteTitle(CastSession session) {
        // The remote client returns no media info when nothing was loaded, so this returns null.
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        return media != null ? media.getMetadata().getString(MediaMetadata.KEY_TITLE) : null;
    }
}
