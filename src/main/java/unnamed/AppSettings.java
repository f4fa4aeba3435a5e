/*
 * Holds the radio app's settings. Static helpers read and write single values in the shared
 * preferences file, falling back to theme values from config.json. The one instance from
 * getInstance keeps config.json's station info, theme and lookup host, plus a cache of station
 * lists by type. Type 5 lists are persisted as JSON in the app's private files and type 9 comes
 * from the bundled radios.json. The category and search queries read the bundled files again on
 * every call, and a preference always beats the matching config value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The app's settings: preference helpers, and one instance holding the config of config.json, the
 * station lists by type and the favourites saved in the app's private files.
 */
public class AppSettings {

    /**
     * Gson needs these TypeToken types to deserialize generic containers, because the element type
     * is erased at runtime.
     */
    private static final Type STATIONS_TYPE = new TypeToken<PageResult<Station>>() {
    }.getType();
    private static final Type LIST_TYPE = new TypeToken<ArrayList<Station>>() {
    }.getType();

    /**
     * Package-visible; getInstance creates it, or replaces it when called with a different
     * application context.
     */
    static AppSettings instance;

    /**
     * Shape of config.json: info and theme objects plus a string read from the JSON key
     * lookup_host.
     */
    private static class AppConfig {
        StationInfo info;
        ThemeConfig theme;
        @SerializedName("lookup_host")
        String lookupHost;
    }

    private final Context context;
    private final StationInfo stationInfo;
    private final ThemeConfig themeConfig;
    private final String configHost;
    private final boolean configSingleRadio;
    private final String configLookupHost;
    private final HashMap<Integer, ArrayList<Station>> lists = new HashMap<>();

    /**
     * When the config loader returns null, the station info, theme, host and lookup host are all
     * null and single mode is off, so every getter built on them must cope with null.
     */
    AppSettings(Context context) {
        this.context = context;
        AppConfig config = CoverArtLookup.loadFromJsonFile(context, "config.json", AppConfig.class);
        stationInfo = config != null ? config.info : null;
        themeConfig = config != null ? config.theme : null;
        configHost = stationInfo != null ? stationInfo.host : null;
        configSingleRadio = stationInfo != null && stationInfo.singleRadio;
        configLookupHost = config != null ? config.lookupHost : null;
    }

    private static SharedPreferences prefs(Context context) {
        // packageName + "_preferences" is the same name PreferenceManager uses for its default
        // shared preferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * 1-based index of the chosen theme.
     */
    public static int getThemeIndex(Context context) {
        return prefs(context).getInt("theme_index", 1);
    }

    public static void setThemeIndex(Context context, int index) {
        prefs(context).edit().putInt("theme_index", index).apply();
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    public static void setRunning(Context context, boolean running) {
        prefs(context).edit().putBoolean("running", running).apply();
    }

    /**
     * Sleep timer in minutes, 0 = off.
     */
    public static int getSleepTime(Context context) {
        return prefs(context).getInt("sleep_time", 0);
    }

    public static void setSleepTime(Context context, int minutes) {
        prefs(context).edit().putInt("sleep_time", minutes).apply();
    }

    /**
     * Preference "background_url", else the config theme's.
     */
    public static String getBackgroundUrl(Context context) {
        ThemeConfig theme = getInstance(context).getThemeConfig();
        return prefs(context).getString("background_url", theme != null ? theme.getBackgroundUrl() : null);
    }

    public static String getStartColor(Context context) {
        ThemeConfig theme = getInstance(context).getThemeConfig();
        return prefs(context).getString("start_color", theme != null ? theme.getStartColor() : null);
    }

    public static String getEndColor(Context context) {
        ThemeConfig theme = getInstance(context).getThemeConfig();
        return prefs(context).getString("end_color", theme != null ? theme.getEndColor() : null);
    }

    /**
     * Index into GradientDrawable.Orientation: preference "orientation", else the config theme's.
     */
    public static int getOrientation(Context context) {
        ThemeConfig theme = getInstance(context).getThemeConfig();
        // Falls back to 0 when neither a stored preference nor a theme config exists.
        return prefs(context).getInt("orientation", theme != null ? theme.getOrientation() : 0);
    }

    /**
     * One instance per application.
     */
    public static synchronized AppSettings getInstance(Context context) {
        // Falls back to the given context when getApplicationContext returns null. The instance is
        // keyed on that context, so a different one rebuilds the settings and reads config.json
        // again.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    /**
     * The config with the server url and the mode that the preferences set.
     */
    public StationInfo getStationInfo() {
        // Overwrites the fields of the cached StationInfo on every call, so anyone already holding
        // that object also sees the current server url and mode.
        if (stationInfo != null) {
            stationInfo.host = getServerUrl();
            stationInfo.singleRadio = isSingleRadio();
        }
        return stationInfo;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    /**
     * Preference "server_url", else the config's host.
     */
    public String getServerUrl() {
        String url = prefs(context).getString("server_url", null);
        // An empty stored string counts as unset, so "" falls back to the config host, which may
        // itself be null.
        return !TextUtils.isEmpty(url) ? url : configHost;
    }

    /**
     * Preference "single_radio", else the config's mode.
     */
    public boolean isSingleRadio() {
        SharedPreferences prefs = prefs(context);
        // contains is checked first so that a stored false still beats a config value of true; the
        // false passed to getBoolean is never the result.
        return prefs.contains("single_radio") ? prefs.getBoolean("single_radio", false) : configSingleRadio;
    }

    /**
     * Preference "lookup_url", else the config's lookup host, else the server url.
     */
    String getLookupUrl() {
        String url = prefs(context).getString("lookup_url", null);
        // For example, with no lookup_url preference and a config lookup_host, the result is that
        // host; with neither, it is getServerUrl's result, which may be null.
        if (TextUtils.isEmpty(url)) url = configLookupHost;
        return !TextUtils.isEmpty(url) ? url : getServerUrl();
    }

    /**
     * 5 = the saved favourites, 9 = the active bundled stations of the single screen, else the
     * list set by setStations.
     */
    public synchronized ArrayList<Station> getStations(int type) {
        // A list is cached per type once it loads. A null result is not stored, so type 9 tries
        // radios.json again on the next call.
        ArrayList<Station> list = lists.get(type);
        if (list == null) {
            if (type == 5) {
                // readSaved never returns null, so type 5 is always cached after the first call.
                list = readSaved(type);
            } else if (type == 9) {
                list = readBundledStations();
            }
            if (list != null) lists.put(type, list);
        }
        return list;
    }

    public synchronized void setStations(int type, ArrayList<Station> list) {
        lists.put(type, list);
    }

    public Station getSelectedStation() {
        ArrayList<Station> list = getStations(9);
        // Null when the type 9 list is missing or empty.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public boolean isSameList(ArrayList<Station> a, ArrayList<Station> b) {
        // ArrayList.equals compares size and then each element in order using Station.equals; two
        // null lists give false.
        return a != null && b != null && a.equals(b);
    }

    /**
     * Marks each item favourite when the saved list of the type holds it.
     */
    public void updateFavorites(ArrayList<Station> items, int type) {
        ArrayList<Station> saved = getStations(type);
        if (items == null) return;
        for (Station station : items) {
            // contains uses Station.equals, so a separate object equal to a saved station is also
            // marked.
            station.setFavorite(saved != null && saved.contains(station));
        }
    }

    /**
     * Adds or removes the station and saves the list; call it off the main thread.
     */
    public synchronized boolean setFavorite(Station station, int type, boolean add) {
        if (station == null) return false;
        ArrayList<Station> saved = getStations(type);
        // A new list, so a reader holding the old one is not disturbed.
        ArrayList<Station> list = saved != null ? new ArrayList<>(saved) : new ArrayList<>();
        // Removing before adding means that re-adding a station already in the list moves it to
        // the end.
        list.remove(station);
        if (add) list.add(station);
        station.setFavorite(add);
        // The cache and the station's flag change before the write. If the write fails they stay
        // changed while the file keeps the old list; the return value reports only the write.
        lists.put(type, list);
        // The file is overwritten whole with the current list as JSON.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(savedFile(type)),
                StandardCharsets.UTF_8)) {
            new Gson().toJson(list, LIST_TYPE, writer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The active bundled stations of the category's genre.
     */
    public PageResult<Station> getCachedCategoryStations(Context context, long categoryId) {
        // genres.json is read again on every call.
        PageResult<GenreInfo> genres = CoverArtLookup.loadFromJsonFile(context, "genres.json",
                new TypeToken<PageResult<GenreInfo>>() {
                }.getType());
        String genre = null;
        if (genres != null && genres.getItems() != null) {
            for (GenreInfo info : genres.getItems()) {
                // There is no break, so when several genres share the id, the last one wins.
                if (info.getId() == categoryId) genre = info.getName();
            }
        }
        ArrayList<Station> items = new ArrayList<>();
        ArrayList<Station> bundled = readBundledStations();
        if (genre != null && bundled != null) {
            for (Station station : bundled) {
                // A station with a null genre never matches, since equalsIgnoreCase(null) is
                // false.
                if (genre.equalsIgnoreCase(station.getGenre())) items.add(station);
            }
        }
        return result(items);
    }

    /**
     * The active bundled stations whose name or description holds every word of the query.
     */
    public PageResult<Station> getCachedSearchStations(Context context, String query) {
        ArrayList<Station> items = new ArrayList<>();
        ArrayList<Station> bundled = readBundledStations();
        // A null or empty query gives a successful result with no items.
        if (!TextUtils.isEmpty(query) && bundled != null) {
            // For example, "  Jazz  FM " becomes the words "jazz" and "fm". A station named "Jazz
            // FM Live" matches, and so does "FMjazz", because each word only needs to appear as a
            // substring.
            String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
            for (Station station : bundled) {
                String text = (station.getName() + " " + (station.getDescription() != null
                        ? station.getDescription() : "")).toLowerCase(Locale.ROOT);
                boolean match = true;
                for (String word : words) {
                    // The loop keeps going after a miss, but once match is false it stays false.
                    match &= text.contains(word);
                }
                if (match) items.add(station);
            }
        }
        return result(items);
    }

    private static PageResult<Station> result(ArrayList<Station> items) {
        PageResult<Station> result = new PageResult<>();
        // success is true even when no station matched.
        result.success = true;
        result.items = items;
        return result;
    }

    private ArrayList<Station> readBundledStations() {
        // radios.json is parsed on each call; only getStations caches the result, and only for
        // type 9.
        PageResult<Station> result = CoverArtLookup.loadFromJsonFile(context, "radios.json", STATIONS_TYPE);
        if (result == null || result.getItems() == null) return null;
        ArrayList<Station> list = new ArrayList<>();
        for (Station station : result.getItems()) {
            if (station.getStatus() == 1) list.add(station);
        }
        return list;
    }

    private File savedFile(int type) {
        // For example, type 5 maps to stations_5.json in the app's private files directory.
        return new File(context.getFilesDir(), "stations_" + type + ".json");
    }

    private ArrayList<Station> readSaved(int type) {
        File file = savedFile(type);
        // No file yet means no saved stations, so the result is an empty list that getStations
        // then caches.
        if (!file.exists()) return new ArrayList<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            ArrayList<Station> list = new Gson().fromJson(reader, LIST_TYPE);
            if (list == null) return new ArrayList<>();
            for (Station station : list) {
                // Every loaded station is flagged favourite, whatever the file held.
                station.setFavorite(true);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // A read or parse failure also gives an empty list. The next setFavorite then
            // overwrites the file with that empty list plus the one change.
            return new ArrayList<>();
        }
    }
}
