/*
 * Gives each service test the same starting point: a fresh RadioStubServer, the server_url
 * preference pointed at it, the bundled stations loaded into PlaybackManager with a shadow stream
 * for each, and a created YPYStreamService. Tests deliver commands with send or
 * forwardStartedService. They then read the player broadcasts that the shadow application records,
 * through broadcasts, actions and lastValue. await polls those broadcasts while idling the main
 * looper, because preparing a stream involves background threads. PlaybackManager is a singleton,
 * so setUp and tearDown both release it so that no player or station list carries over between
 * tests.
 */
package nl.solnelio.christmasradio.stream.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubserver.RadioStubServer;
import unnamed.AppSettings;
import unnamed.PlaybackManager;
import unnamed.Station;

/**
 * Runs YPYStreamService as the screens start it, on the bundled stations whose streams the stub server plays, and
 * reads the player broadcasts it sends.
 */
abstract class StreamServiceTestBase {

    /**
     * Every action the service receives or broadcasts is this prefix plus a suffix such as
     * ".action.ACTION_PLAY"; send, forwardStartedService and broadcasts all build actions this
     * way.
     */
    static final String PKG = "nl.solnelio.christmasradio";

    Application app;
    RadioStubServer server;
    ServiceController<YPYStreamService> controller;
    /** Stations 1, 2, 3 and 5; 1 has a second link (stream/2), 3 sends no titles. */
    ArrayList<Station> stations;
    /**
     * Raised before each startCommand, so every start the service sees has a new id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a port; getPort reads it back so the stations' relative
        // stream links resolve to this server.
        server = RadioStubServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://localhost:" + server.getPort() + "/").commit();
        // Release comes before the station list is set, so a player left by an earlier test in the
        // same process is gone first.
        PlaybackManager.getInstance().release();
        stations = AppSettings.getInstance(app).getStations(9);
        PlaybackManager.getInstance().setStationList(stations);
        for (Station station : stations) {
            // ShadowMediaPlayer needs media info for a data source before it will prepare it.
            // Integer.MAX_VALUE ms keeps these streams from completing during a test, and a delay
            // of 0 prepares at once.
            register(station.getStreamUri(app), Integer.MAX_VALUE, 0);
        }
        // create runs only onCreate; no command reaches the service until a test starts it.
        controller = Robolectric.buildService(YPYStreamService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
        PlaybackManager.getInstance().release();
        PlaybackManager.getInstance().setStationList(null);
    }

    static void register(String url, int duration, int prepareDelay) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(duration, prepareDelay));
    }

    /** Starts the service with a package-prefixed action, as sendServiceAction does. */
    void send(String suffix) {
        // Flags 0 and the next id, as onStartCommand gets them from the system.
        controller.withIntent(new Intent(app, YPYStreamService.class).setAction(PKG + suffix))
                .startCommand(0, ++startId);
    }

    /** Hands the service the start that YPYIntentReceiver asked for. */
    void forwardStartedService(String suffix) {
        // Idling first delivers pending broadcasts, so the receiver's start request is recorded
        // before getNextStartedService takes the oldest one.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(YPYStreamService.class.getName(), intent.getComponent().getClassName());
        assertEquals(PKG + suffix, intent.getAction());
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    void play(Station station) throws InterruptedException {
        PlaybackManager.getInstance().setCurrentStation(station);
        send(".action.ACTION_PLAY");
        await(".action.ACTION_PLAY");
    }

    /** The player broadcasts since the last clearBroadcastIntents. */
    List<Intent> broadcasts() {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((PKG + ".action.ACTION_BROADCAST_PLAYER").equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    List<String> actions() {
        List<String> result = new ArrayList<>();
        for (Intent intent : broadcasts()) {
            result.add(intent.getStringExtra("KEY_ACTION"));
        }
        return result;
    }

    /** The value of the last broadcast of the action. */
    long lastValue(String action) {
        // Stays -1 if the action was never broadcast or its last broadcast has no "value" extra; a
        // later match overwrites an earlier one.
        long value = -1;
        for (Intent intent : broadcasts()) {
            if (action.equals(intent.getStringExtra("KEY_ACTION"))) {
                value = intent.getLongExtra("value", -1);
            }
        }
        return value;
    }

    /** Lets the main looper and the background threads run until the service broadcasts the action. */
    void await(String action) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s: the sleep lets background threads progress, the
        // idle runs what they posted, and the loop ends as soon as the action appears.
        for (int i = 0; i < 100 && !actions().contains(action); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(action + " not in " + actions(), actions().contains(action));
    }

    Notification notification() {
        // Looks up the notification with id 1000; there is none until the service posts one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    static boolean isPlaying() {
        return PlaybackManager.getInstance().isPlaying();
    }
}
