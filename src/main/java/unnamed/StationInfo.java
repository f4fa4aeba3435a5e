package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The app config of config.json: server, API key, modes and the single station's name and genre.
 */
public class StationInfo {

    private String name;
    private String genre;
    // AppSettings applies the preference overrides to these two.
    String host;
    @SerializedName("single_radio")
    boolean singleRadio;
    @SerializedName("api_key")
    private String apiKey;
    @SerializedName("online_mode")
    private boolean onlineMode;
    @SerializedName("allow_more")
    private boolean allowMore;

    public String getName() {
        return name;
    }

    public String getGenre() {
        return genre;
    }

    /**
     * The station API host.
     */
    public String getHost() {
        return host;
    }

    /**
     * The station API key.
     */
    public String getApiKey() {
        return apiKey;
    }

    public boolean isOnlineMode() {
        return onlineMode;
    }

    public boolean isAllowMore() {
        return allowMore;
    }

    public boolean isSingleRadio() {
        return singleRadio;
    }
}
