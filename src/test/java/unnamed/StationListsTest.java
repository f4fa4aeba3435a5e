/*
 * Runs the main activity and CoverArtLookup against a RadioStubServer started for each test, with
 * the server_url preference pointing at it. The cast shadows in @Config replace the Play services
 * classes the activity uses. tearDown resets the shared cast context, which the shadow keeps in
 * static fields, so each test builds its own. The home-tab test polls until the list fragment
 * shows its rows. The other tests call CoverArtLookup with host and "k" directly and compare
 * station ids in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.like.LikeButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hostservices.ShadowCastContext;
import hostservices.ShadowCastSession;
import hostservices.ShadowGoogleApiAvailability;
import hostservices.ShadowRemoteMediaClient;
import hostservices.ShadowSession;
import hostservices.ShadowSessionManager;
import nl.solnelio.christmasradio.R;
import nl.solnelio.christmasradio.XMultiRadioMainActivity;
import nl.solnelio.christmasradio.fragment.RadioListFragment;
import stubserver.RadioStubServer;

/**
 * The station lists as the app gets them: the home tab from radios.json, and the station API and cover lookup of the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowGoogleApiAvailability.class, ShadowCastContext.class,
        ShadowSessionManager.class, ShadowSession.class, ShadowCastSession.class, ShadowRemoteMediaClient.class})
public class StationListsTest {

    private RadioStubServer server;
    private String host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = RadioStubServer.start(0);
        host = "http://localhost:" + server.getPort() + "/";
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", host)
                .putBoolean("googlecast-introOverlayShown", true).commit(); // the cast intro overlay's pulse never ends
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowCastContext.reset();
    }

    // Keeps list order, so the assertions that use it check order as well as content;
    // AppSettingsTest uses it too.
    static List<Long> ids(List<Station> stations) {
        List<Long> ids = new ArrayList<>();
        for (Station station : stations) {
            ids.add(station.getId());
        }
        return ids;
    }

    @Test
    public void homeTabShowsActiveBundledStationsWithFavouritesMarked() throws Exception {
        // Station 2 is saved as a favourite before the activity starts, so only the second row's
        // like button should be on.
        AppSettings.getInstance(app).setFavorite(new Gson().fromJson("{\"id\":2}", Station.class), 5, true);
        XMultiRadioMainActivity activity = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup().get();

        RecyclerView list = null;
        // The fragments and rows appear after setup, so each round of up to 100 × 50 ms idles the
        // looper and looks up the fragment's RecyclerView again, until it has four children.
        for (int i = 0; i < 100 && (list == null || list.getChildCount() < 4); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof RadioListFragment && fragment.getView() != null) {
                    list = fragment.getView().findViewById(R.id.recycler_view);
                }
            }
        }
        List<String> names = new ArrayList<>();
        List<Boolean> liked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row's name and like state are read in child order, which is compared with the
            // bundled order 1, 2, 3, 5.
            names.add(((TextView) row.findViewById(R.id.tv_radio_name)).getText().toString());
            liked.add(((LikeButton) row.findViewById(R.id.btn_favorite)).isLiked());
        }
        assertEquals(Arrays.asList("Jingle Bell Radio", "Silent Night FM", "Fireside Jazz", "Snowfall Lounge"), names);
        assertEquals(Arrays.asList(false, true, false, false), liked);
    }

    @Test
    public void topStationsArePagedByTheServer() {
        // The arguments are page and page size. With size 5, page 0 gives ids 1–5 and page 1 gives
        // ids 6–10. Page 3 would start at item 15, past the end, and the server answers with a
        // successful empty page.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), ids(CoverArtLookup.getTopStations(host, "k", 0, 5).getItems()));
        assertEquals(Arrays.asList(6L, 7L, 8L, 9L, 10L), ids(CoverArtLookup.getTopStations(host, "k", 1, 5).getItems()));
        PageResult<Station> pastEnd = CoverArtLookup.getTopStations(host, "k", 3, 5);
        assertTrue(pastEnd.isSuccess());
        assertTrue(pastEnd.getItems().isEmpty());
    }

    @Test
    public void categoryAndSearchFilterOnTheServer() {
        long jazz = -1;
        // The jazz genre's id is found by name in the genre list; it stays -1 if that name is
        // missing.
        for (GenreInfo genre : CoverArtLookup.getGenres(host, "k").getItems()) {
            if (genre.getName().equals("Christmas Jazz")) jazz = genre.getId();
        }
        // With pages of 2, page 0 gives stations 3 and 5 and page 1 gives station 10, so the
        // category holds three stations. The search below has mixed case and still finds 4, 8 and
        // 11.
        assertEquals(Arrays.asList(3L, 5L), ids(CoverArtLookup.getStationsByCategory(host, "k", jazz, 0, 2).getItems()));
        assertEquals(Arrays.asList(10L), ids(CoverArtLookup.getStationsByCategory(host, "k", jazz, 1, 2).getItems()));
        assertEquals(Arrays.asList(4L, 8L, 11L),
                ids(CoverArtLookup.searchStations(host, "k", "holiday CLASSICS", 0, 20).getItems()));
    }

    @Test
    public void coverLookupFindsKnownSongsOnly() {
        // findImageUrl takes no host, yet its result lies under host; the settings instance is
        // created first, holding the server_url preference set in setUp.
        AppSettings.getInstance(app);
        assertEquals(host + "covers/quiet_star.png", CoverArtLookup.findImageUrl("Choir of St. Nowhere", "Quiet Star"));
        // A song the server has no cover for gives null.
        assertNull(CoverArtLookup.findImageUrl("Frost & Co", "Sleigh Ride Home"));
    }

    @Test
    public void aServerThatIsDownGivesNull() {
        AppSettings.getInstance(app);
        // Once the server is stopped, both lookups give null, not the successful empty page that a
        // page past the end gives.
        server.stop();
        assertNull(CoverArtLookup.getTopStations(host, "k", 0, 5));
        assertNull(CoverArtLookup.findImageUrl("Choir of St. Nowhere", "Quiet Star"));
    }
}
