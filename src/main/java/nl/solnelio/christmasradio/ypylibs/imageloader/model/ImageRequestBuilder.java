/*
 * Narrows the return types of Glide's request-builder methods, so a chain begun from
 * ImageRequestManager stays an ImageRequestBuilder to its end. Each override calls the
 * RequestBuilder method and casts its result. The casts rely on the manager's as method creating
 * this type and on the superclass returning this builder or a clone of it.
 */
package nl.solnelio.christmasradio.ypylibs.imageloader.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * A class for creating images requests.
 *
 * @param <TranscodeType> The type of resource to decode.
 * @see ImageRequestManager
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so instances come from code in this package, such as
     * ImageRequestManager.as, which passes its Glide, itself and its context.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager,
                               Class<TranscodeType> transcodeClass, Context context){
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> addListener(
            RequestListener<TranscodeType> requestListener) {
        // Adds to any listeners already set instead of replacing them, so each added listener is
        // called for the request.
        return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> other) {
        // Merges every option set on other into this builder; options set later in the chain
        // replace those merged here, so apply base options first.
        return (ImageRequestBuilder<TranscodeType>) super.apply(other);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // A copy made through Object.clone keeps the runtime class, so it is still an
        // ImageRequestBuilder.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> error(int value) {
        // The resource id names a drawable shown when the load fails.
        return (ImageRequestBuilder<TranscodeType>) super.error(value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        // The model may be any source Glide has a loader for, such as a URL string, a file or a
        // resource id; load(Uri) above only narrows the type for Uri callers.
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        // Optional transformations are skipped rather than failing when the decoded type has no
        // matching transformation.
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> override(int width,
                                                                     int height) {
        // Width and height are in pixels and take the place of the target view's size when Glide
        // picks how far to downsample.
        return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override

    public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> ImageRequestBuilder<TranscodeType> set(Option<Y>
                                                                      option, Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> signature(Key signature) {
        // The key is mixed into the cache key, so a changed signature makes Glide load afresh
        // instead of reusing a cached image.
        return (ImageRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float
                                                          sizeMultiplier) {
        // Values must lie between 0 and 1; for example, 0.5 on a 200 by 100 view requests a 100 by
        // 50 image.
        return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override

    public ImageRequestBuilder<TranscodeType> transform(
                                                           Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean
                                                               flag) {
        // True keeps this load out of the memory cache; the disk cache is set separately through
        // diskCacheStrategy.
        return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> useAnimationPool(boolean
                                                               flag) {
        return (ImageRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }
}
