/*
 * Makes Glide hand out ImageRequestBuilder instances and ImageRequestOptions defaults. The as
 * method builds each builder, and asBitmap, asDrawable and load(Uri) cast what the superclass
 * returns, relying on it going through as. setRequestOptions wraps plain options, so the stored
 * defaults are always ImageRequestOptions.
 */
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
        // glide and context are fields inherited from RequestManager; passing this ties the
        // builder's requests to this manager's lifecycle.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder<Drawable> load(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    /**
     * Wraps options that are not already {@link ImageRequestOptions} before passing them on.
     */
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // Example: a plain RequestOptions with centerCrop and a placeholder is copied onto a
            // fresh ImageRequestOptions, so both settings survive in the subtype.
            super.setRequestOptions(new ImageRequestOptions().apply(options));
        }
    }
}
