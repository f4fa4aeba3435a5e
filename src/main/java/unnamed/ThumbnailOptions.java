package unnamed;

import com.bumptech.glide.request.RequestOptions;

/**
 * Options for the cover behind the artwork: blurred.
 */
public class ThumbnailOptions extends RequestOptions {

    public ThumbnailOptions() {
        transform(new ImageTransformation(10));
    }
}
