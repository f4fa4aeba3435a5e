package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views with Glide. The placeholder shows while loading, on failure and for a
 * null or empty url. Nothing is loaded for an activity that is already destroyed.
 */
public class ImageLoader {

    public static void loadImage(Context context, ImageView view, String url, int placeholderRes) {
        RequestBuilder<Drawable> request = createRequest(context, url, placeholderRes);
        if (request != null) {
            request.into(view);
        }
    }

    /**
     * The options are {@link ArtworkOptions} (round) or {@link ThumbnailOptions} (blurred).
     */
    public static void loadImageWithOptions(Context context, ImageView view, String url,
                                            RequestOptions options, int placeholderRes) {
        RequestBuilder<Drawable> request = createRequest(context, url, placeholderRes);
        if (request != null) {
            request.apply(options).into(view);
        }
    }

    private static RequestBuilder<Drawable> createRequest(Context context, String url, int placeholderRes) {
        // Glide throws for a destroyed activity.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return null;
        }
        // A null model skips the load and shows the error drawable, here the placeholder.
        return Glide.with(context)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(placeholderRes)
                .error(placeholderRes);
    }
}
