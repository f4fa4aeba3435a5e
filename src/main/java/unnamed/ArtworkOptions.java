package unnamed;

import com.bumptech.glide.request.RequestOptions;

/**
 * Options for the station artwork: cropped to a circle.
 */
public class ArtworkOptions extends RequestOptions {

    public ArtworkOptions() {
        circleCrop();
    }
}
