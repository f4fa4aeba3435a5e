/*
 * Configures Glide for the whole app: scanning the manifest for modules is turned off, and
 * requests default to decoding into 32-bit ARGB_8888 bitmaps.
 */
package nl.solnelio.christmasradio.ypylibs.imageloader.model;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class GlideConfiguration extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // False stops Glide from looking for module entries in the manifest.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
