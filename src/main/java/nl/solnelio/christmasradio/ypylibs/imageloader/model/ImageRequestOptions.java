/*
 * Narrows the return types of Glide's request options, so option chains keep this type and can be
 * passed to ImageRequestBuilder.apply or stored as ImageRequestManager defaults. Each override
 * calls the RequestOptions method and casts the result, relying on it returning this object or a
 * clone of it.
 */
package nl.solnelio.christmasradio.ypylibs.imageloader.model;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link RequestOptions} subclass whose methods return this type so that
 * calls can be chained and applied with
 * {@link ImageRequestBuilder#apply(BaseRequestOptions)}.
 */

public final class ImageRequestOptions
        extends RequestOptions
        implements Cloneable {

    /**
     * @see BaseRequestOptions#sizeMultiplier(float)
     */
    @Override
    public ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
        // The multiplier must be within 0 to 1; for example, 0.25 on a 400 pixel wide view asks
        // for 100 pixels.
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions skipMemoryCache(boolean flag) {
        return (ImageRequestOptions) super.skipMemoryCache(flag);
    }

    /**
     * @see BaseRequestOptions#priority(Priority)
     */
    @Override
    public ImageRequestOptions priority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    @Override
    public ImageRequestOptions error(int resourceId) {
        // The drawable resource takes the place of the image when loading fails; placeholder below
        // covers the time while it loads.
        return (ImageRequestOptions) super.error(resourceId);
    }

    /**
     * @see BaseRequestOptions#format(DecodeFormat)
     */
    @Override
    public ImageRequestOptions format(DecodeFormat decodeFormat) {
        // Overrides, for one request, the ARGB_8888 default that GlideConfiguration sets.
        return (ImageRequestOptions) super.format(decodeFormat);
    }

    @Override
    public ImageRequestOptions placeholder(int resourceId) {
        return (ImageRequestOptions) super.placeholder(resourceId);
    }

    /**
     * @see BaseRequestOptions#signature(Key)
     */
    @Override
    public ImageRequestOptions signature(Key signature) {
        // A new key gives a different cache entry, so changing it forces a reload of the same
        // model.
        return (ImageRequestOptions) super.signature(signature);
    }

    @Override
    public ImageRequestOptions optionalCenterCrop() {
        // Optional variants apply only when a transformation exists for the decoded type, while
        // centerCrop below is required and fails otherwise.
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    @Override
    public ImageRequestOptions optionalCircleCrop() {
        return (ImageRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public ImageRequestOptions optionalFitCenter() {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    /**
     * @see BaseRequestOptions#override(int, int)
     */
    @Override
    public ImageRequestOptions override(int width,
                                                   int height) {
        // Sizes are in pixels; for example, override(300, 300) requests a 300 by 300 target
        // whatever the view's size.
        return (ImageRequestOptions) super.override(width, height);
    }

    @Override
    public ImageRequestOptions useAnimationPool(boolean flag) {
        return (ImageRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * @see BaseRequestOptions#set(Option, Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    public <Y> ImageRequestOptions set(Option<Y> option,
                                                    Y value) {
        // Values are keyed by their Option, so setting the same Option twice keeps the later
        // value.
        return (ImageRequestOptions) super.set(option, value);
    }

    /**
     * @see BaseRequestOptions#apply(BaseRequestOptions)
     */
    @Override
    @SuppressWarnings("CheckResult")
    public ImageRequestOptions apply(BaseRequestOptions<?> other) {
        // Copies the settings of other onto this object; ImageRequestManager uses it to turn plain
        // RequestOptions into this type.
        return (ImageRequestOptions) super.apply(other);
    }

    /**
     * @see BaseRequestOptions#centerCrop()
     */
    @Override
    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    /**
     * @see BaseRequestOptions#autoClone()
     */
    @Override
    public ImageRequestOptions autoClone() {
        // After autoClone, a change to locked options goes to a copy, so shared defaults stay as
        // they were.
        return (ImageRequestOptions) super.autoClone();
    }

    /**
     * @see Object#clone()
     */
    @Override
    public ImageRequestOptions clone() {
        // The copy keeps this runtime class, which lets the cast succeed.
        return (ImageRequestOptions) super.clone();
    }

    /**
     * @see BaseRequestOptions#decode(Class)
     */
    @Override
    public ImageRequestOptions decode(Class<?> resourceClass) {
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    /**
     * @see BaseRequestOptions#diskCacheStrategy(DiskCacheStrategy)
     */
    @Override
    public ImageRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        // The strategy decides whether source data, decoded results, both or neither are written
        // to disk.
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * @see BaseRequestOptions#downsample(DownsampleStrategy)
     */
    @Override

    public ImageRequestOptions downsample(DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ImageRequestOptions transform(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }
}
