/*
 * Holds the theme section that Gson fills, matching snake_case JSON keys to fields through
 * SerializedName, and exposes each field through a read-only getter.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The look of the screens, from config.json's "theme".
 */
public class ThemeConfig {

    /**
     * Gson leaves any key missing from the JSON at its default, so each int here reads 0 when
     * absent; callers cannot tell a missing key from an explicit 0.
     */
    @SerializedName("ui_type")
    private int uiType;
    @SerializedName("genre_count")
    private int genreCount;
    @SerializedName("play_mode")
    private int playMode;
    @SerializedName("radio_list_type")
    private int radioListType;
    @SerializedName("genre_list_type")
    private int genreListType;
    @SerializedName("local_list_type")
    private int localListType;
    @SerializedName("category_list_type")
    private int categoryListType;
    @SerializedName("search_list_type")
    private int searchListType;
    @SerializedName("background_url")
    private String backgroundUrl;
    /**
     * The colours are kept as the raw strings from the JSON with no parsing, and each is null when
     * its key is absent.
     */
    @SerializedName("start_color")
    private String startColor;
    @SerializedName("end_color")
    private String endColor;
    /**
     * Like the other ints, this is passed on as a number with no checking of its range.
     */
    @SerializedName("orientation")
    private int orientation;

    public int getUiType() {
        return uiType;
    }

    public int getGenreCount() {
        return genreCount;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getRadioListType() {
        return radioListType;
    }

    public int getGenreListType() {
        return genreListType;
    }

    public int getLocalListType() {
        return localListType;
    }

    public int getCategoryListType() {
        return categoryListType;
    }

    public int getSearchListType() {
        return searchListType;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public int getOrientation() {
        return orientation;
    }
}
