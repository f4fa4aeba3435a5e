package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a URL for reading.
 */
public class HttpStreamLoader {

    /**
     * The body of a GET, or null when the request fails or is not answered with 200.
     */
    public static InputStream openStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
