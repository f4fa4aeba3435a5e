package nl.solnelio.christmasradio.ypylibs.imageloader.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * A class for managing and starting requests for Glide images.
 *
 * @see #as(Class)
 */
public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                               Context context){
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every chain from this manager starts with this package's builder, so all chained calls
        // return the narrowed type.
        return new ImageRequestBuilder<>(g, this, resourceClass, l);
    }

    @Override
    public ImageRequestBuilder<Bitmap> f() {
        return (ImageRequestBuilder<Bitmap>) super.f();
    }

    @Override
    public ImageRequestBuilder<Drawable> k() {
        return (ImageRequestBuilder<Drawable>) super.k();
    }

    @Override
    public ImageRequestBuilder<Drawable> load(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    /**
     * Wraps options that are not already {@link ImageRequestOptions} before passing them on.
     */
    @Override
    protected void u(RequestOptions options) {
        // Options that already have this type pass through unchanged. Any other options are copied
        // into a new ImageRequestOptions, so the stored options always have that type.
        if (options instanceof ImageRequestOptions) {
            super.u(options);
        } else {
            super.u(new ImageRequestOptions().apply(options));
        }
    }
}
