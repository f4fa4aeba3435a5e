package unnamed;

/**
 * One genre (category) as the station API and genres.json give it.
 */
public class GenreInfo {

    private long id;
    private String name;
    private String image;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A relative image path is joined to the host, an absolute one kept; none gives null.
     */
    public String getImageUrl(String host) {
        return CoverArtLookup.joinUrl(host, image);
    }
}
