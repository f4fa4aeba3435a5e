/*
 * Supplies the Cast framework's options: the receiver app id from resources, a media notification
 * with skip, play/pause and stop-casting buttons, an expanded controller screen and an image
 * picker for artwork. The notification and the expanded controller both open
 * YPYCastExpandActivity. The picker chooses which of a track's images each Cast surface gets.
 */
package nl.solnelio.christmasradio.ypylibs.googlecast;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.Arrays;
import java.util.List;

import nl.solnelio.christmasradio.R;

public class YPYCastOptionProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array lists positions in the action list kept in the compact notification, so
        // {1, 2} keeps play/pause and stop casting, and skip next shows only in the expanded view.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setSmallIconDrawableResId(R.drawable.ic_notification)
                .setActions(Arrays.asList(MediaIntentReceiver.ACTION_SKIP_NEXT,
                        MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                        MediaIntentReceiver.ACTION_STOP_CASTING),
                        new int[] { 1, 2 })
                .setTargetActivityClassName(YPYCastExpandActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new ThumbnailImagePicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(YPYCastExpandActivity.class.getName())
                .build();

        // The receiver id comes from a string resource, so the receiver app can change without a
        // code edit.
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.cast_receiver_app_id))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null means no session providers beyond the default Cast one.
        return null;
    }

    /**
     * Picks the first image when there is only one or the hint is the route dialog background,
     * otherwise the second image.
     */
    private static class ThumbnailImagePicker extends ImagePicker {

        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints hints) {
            // With no metadata or no images, no image is picked.
            if ((mediaMetadata == null) || !mediaMetadata.hasImages()) {
                return null;
            }
            List<WebImage> images = mediaMetadata.getImages();
            if (images.size() == 1) {
                return images.get(0);
            } else { // the index 0 is small
                // image, index 1 is
                // big image
                if (hints.getType() == IMAGE_TYPE_MEDIA_ROUTE_CONTROLLER_DIALOG_BACKGROUND) {
                    return images.get(0);
                } else {
                    // Example: with three images, a notification hint gives images.get(1), while
                    // the dialog background hint gives images.get(0).
                    return images.get(1);
                }
            }
        }
    }
}
