/*
 * Checks AppSettings and Station against values held in the bundled configuration and in
 * preferences written during a test. Most checks go through the getInstance singleton, and later
 * preference edits are seen through it on the next call. A new AppSettings is built only where
 * favourites must be shown to come back from storage. Stations are parsed from short JSON with
 * Gson, so only the fields given are set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.StationListsTest.ids;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings' rules: favourites kept in private storage, preference overrides of config.json, the bundled lists
 * and the station's links and song text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private Application app;
    private SharedPreferences prefs;
    private AppSettings settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        settings = AppSettings.getInstance(app);
    }

    private static Station station(String json) {
        // Gson sets only the fields in the JSON, so a station made from {"id":1} has no name,
        // image, streams or song parts.
        return new Gson().fromJson(json, Station.class);
    }

    @Test
    public void favouritesSavedSurviveANewAppSettings() {
        settings.setFavorite(station("{\"id\":1}"), 5, true);
        settings.setFavorite(station("{\"id\":3}"), 5, true);
        // Stations 1 and 3 are saved under 5, and then 1 is removed, which returns true and leaves
        // only station 3.
        assertTrue(settings.setFavorite(station("{\"id\":1}"), 5, false));

        // A new instance has to read storage again, so the result below shows what was written.
        AppSettings fresh = new AppSettings(app);
        ArrayList<Station> saved = fresh.getStations(5);
        assertEquals(Arrays.asList(3L), ids(saved));
        assertTrue(saved.get(0).isFavorite());
        ArrayList<Station> shown = new ArrayList<>(Arrays.asList(station("{\"id\":1}"), station("{\"id\":3}")));
        shown.get(0).setFavorite(true);
        // Flags are set from what is saved. Station 1 was marked by hand but removed earlier, so
        // it comes back false; station 3 becomes true.
        fresh.updateFavorites(shown, 5);
        assertFalse(shown.get(0).isFavorite());
        assertTrue(shown.get(1).isFavorite());
    }

    @Test
    public void preferencesOverrideTheConfigServerAndMode() {
        assertEquals("http://localhost:8080/", settings.getServerUrl());
        assertFalse(settings.isSingleRadio());

        prefs.edit().putString("server_url", "http://localhost:9/").putBoolean("single_radio", true).commit();
        assertEquals("http://localhost:9/", settings.getServerUrl());
        // The station info's host and mode follow the same preferences, read when asked for.
        assertEquals("http://localhost:9/", settings.getStationInfo().getHost());
        assertTrue(settings.isSingleRadio());
        assertTrue(settings.getStationInfo().isSingleRadio());
    }

    @Test
    public void bundledListsAndCachedPagesHoldActiveStationsOnly() {
        // Only the active bundled stations are listed. In the cached category pages, category 3
        // holds stations 3 and 5, and category 4 holds none.
        assertEquals(Arrays.asList(1L, 2L, 3L, 5L), ids(settings.getStations(9)));
        assertEquals(settings.getStationInfo().getName(), settings.getSelectedStation().getName());
        assertEquals(Arrays.asList(3L, 5L), ids(settings.getCachedCategoryStations(app, 3).getItems()));
        assertTrue(settings.getCachedCategoryStations(app, 4).getItems().isEmpty());
        // The query has extra spaces and capitals and still finds station 3. An empty query gives
        // a successful page with no items, not a failure.
        assertEquals(Arrays.asList(3L), ids(settings.getCachedSearchStations(app, " the  FIRE").getItems()));
        PageResult<Station> none = settings.getCachedSearchStations(app, "");
        assertTrue(none.isSuccess());
        assertTrue(none.getItems().isEmpty());
    }

    @Test
    public void relativeLinksJoinTheServerAndAbsoluteOnesStay() {
        Station bundled = settings.getSelectedStation();
        Station other = station("{\"id\":7,\"image\":\"https://cdn.example.com/a.png\",\"streams\":[\"/stream/7\"]}");
        // Here the server URL has no trailing slash; the expected links below still have a single
        // slash between server and path.
        prefs.edit().putString("server_url", "http://localhost:9").commit();

        assertEquals("http://localhost:9/images/station_1.png", bundled.getImageUrl(settings.getServerUrl()));
        assertEquals("https://cdn.example.com/a.png", other.getImageUrl("http://localhost:9/"));
        // A station with no image gives null and not a link under the server.
        assertNull(station("{\"id\":8}").getImageUrl("http://localhost:9/"));
        assertEquals("http://localhost:9/stream/1", bundled.getStreamUri(app));
        // The bundled station's second link, stream/2, is its previous URI; station 7 has a single
        // link and gets null.
        assertEquals("http://localhost:9/stream/2", bundled.getPreviousUri());
        assertEquals("http://localhost:9/stream/7", other.getStreamUri(app));
        assertNull(other.getPreviousUri());
    }

    @Test
    public void songInfoJoinsTheKnownParts() {
        Station station = station("{\"id\":1}");
        // With neither part set the result is null; one part stands alone, and two are joined as
        // singer " - " song name.
        assertNull(station.getSongInfo());
        station.setSinger("Holly Lane");
        assertEquals("Holly Lane", station.getSongInfo());
        station.setSongName("Candle Glow");
        assertEquals("Holly Lane - Candle Glow", station.getSongInfo());
        station.setSinger(null);
        assertEquals("Candle Glow", station.getSongInfo());
    }
}
