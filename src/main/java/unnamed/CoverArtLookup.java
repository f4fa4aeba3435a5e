/*
 * Fetches station lists, genres and song cover URLs as JSON over HTTP and decodes them with Gson,
 * and can also read bundled JSON assets. Each public fetch builds a query with encode, resolves it
 * against a host with joinUrl, and passes it to getJson. getJson opens the stream through
 * HttpStreamLoader and parses it into the requested generic type. findImageUrl takes its host from
 * AppSettings.instance and reads the image of the first item.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the station API and the song cover lookup; every failure gives null.
 */
public class CoverArtLookup {

    /**
     * The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds
     * Station objects. The three station calls share this one value.
     */
    private static final Type STATIONS_TYPE = new TypeToken<PageResult<Station>>() {
    }.getType();

    private static class Cover {
        String image;
    }

    public static PageResult<Station> getTopStations(String host, String apiKey, int page, int pageSize) {
        return getJson(joinUrl(host, "api/stations?key=" + encode(apiKey) + "&page=" + page
                + "&size=" + pageSize), STATIONS_TYPE);
    }

    public static PageResult<GenreInfo> getGenres(String host, String apiKey) {
        return getJson(joinUrl(host, "api/genres?key=" + encode(apiKey)),
                new TypeToken<PageResult<GenreInfo>>() {
                }.getType());
    }

    public static PageResult<Station> getStationsByCategory(String host, String apiKey, long catId, int page,
                                                            int pageSize) {
        return getJson(joinUrl(host, "api/category?key=" + encode(apiKey) + "&id=" + catId + "&page=" + page
                + "&size=" + pageSize), STATIONS_TYPE);
    }

    public static PageResult<Station> searchStations(String host, String apiKey, String query, int page,
                                                     int pageSize) {
        return getJson(joinUrl(host, "api/search?key=" + encode(apiKey) + "&q=" + encode(query) + "&page=" + page
                + "&size=" + pageSize), STATIONS_TYPE);
    }

    /**
     * Reads a bundled asset as JSON of the given type.
     */
    public static <T> T loadFromJsonFile(Context context, String assetName, Type type) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the lookup host of the app's settings for the song's cover; null when none is found.
     */
    public static String findImageUrl(String singer, String song) {
        AppSettings settings = AppSettings.instance;
        // && binds tighter than ||, so null comes back when settings are missing or when singer
        // and song are both empty. Either one alone is enough to send a query.
        if (settings == null || TextUtils.isEmpty(singer) && TextUtils.isEmpty(song)) return null;
        PageResult<Cover> result = getJson(joinUrl(settings.getLookupUrl(), "lookup?artist=" + encode(singer)
                + "&title=" + encode(song)), new TypeToken<PageResult<Cover>>() {
        }.getType());
        if (result == null || !result.isSuccess() || result.getItems() == null || result.getItems().isEmpty()) {
            return null;
        }
        // Only the first item is read, and an empty image string is reported as null, the same as
        // no result.
        String image = result.getItems().get(0).image;
        return TextUtils.isEmpty(image) ? null : image;
    }

    /**
     * A relative path joined to the host, an absolute one kept; an empty path gives null.
     */
    static String joinUrl(String host, String path) {
        if (TextUtils.isEmpty(path)) return null;
        if (path.contains("://") || TextUtils.isEmpty(host)) return path;
        return (host.endsWith("/") ? host : host + "/") + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty parameter. URLEncoder turns a space into + and escapes & and
            // =, so a query such as rock & roll cannot split the URL into extra parameters.
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static <T> T getJson(String url, Type type) {
        InputStream stream = HttpStreamLoader.openStream(url);
        if (stream == null) {
            return null;
        }
        // Closing the reader in try-with-resources also closes the stream opened above, on success
        // and on a parse failure.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
