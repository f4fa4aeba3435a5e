package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One radio station as the station API and radios.json give it.
 */
public class Station {

    private long id;
    private String name;
    private String description;
    private String genre;
    private String image;
    // First link is the stream, the second one the fallback.
    private ArrayList<String> streams;
    private String website;
    private String facebook;
    private String twitter;
    private String instagram;
    private String youtube;
    @SerializedName("share_url")
    private String shareUrl;
    // 1 = active
    private int status;

    private transient boolean favorite;
    private transient String singer;
    private transient String songName;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getGenre() {
        return genre;
    }

    public int getStatus() {
        return status;
    }

    /**
     * A relative image path is joined to the host, an absolute one kept; none gives null.
     */
    public String getImageUrl(String host) {
        return CoverArtLookup.joinUrl(host, image);
    }

    /**
     * The first stream link; a relative one is joined to the server url of the settings.
     */
    public String getStreamUri(Context context) {
        String link = streams != null && streams.size() > 0 ? streams.get(0) : null;
        return CoverArtLookup.joinUrl(AppSettings.getInstance(context).getServerUrl(), link);
    }

    /**
     * The second stream link, tried when the first fails; null when there is none.
     */
    public String getPreviousUri() {
        String link = streams != null && streams.size() > 1 ? streams.get(1) : null;
        AppSettings settings = AppSettings.instance;
        return CoverArtLookup.joinUrl(settings != null ? settings.getServerUrl() : null, link);
    }

    /**
     * "singer - song" while the stream tells the title, else null.
     */
    public String getSongInfo() {
        if (!TextUtils.isEmpty(singer) && !TextUtils.isEmpty(songName)) {
            return singer + " - " + songName;
        }
        if (!TextUtils.isEmpty(songName)) return songName;
        return TextUtils.isEmpty(singer) ? null : singer;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getWebsiteUrl() {
        return website;
    }

    public String getFacebookUrl() {
        return facebook;
    }

    public String getTwitterUrl() {
        return twitter;
    }

    public String getInstagramUrl() {
        return instagram;
    }

    public String getYoutubeUrl() {
        return youtube;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Station && ((Station) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
