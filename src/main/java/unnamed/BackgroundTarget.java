package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that shows the loaded bitmap as the background of a layout.
 */
public class BackgroundTarget extends CustomTarget<Bitmap> {

    private final Activity activity;
    private final RelativeLayout layout;

    public BackgroundTarget(Activity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        setBackgroundBitmap(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // The bitmap may be reused once the request is cleared, so the layout lets go of it.
        layout.setBackground(placeholder);
    }

    protected void setBackgroundBitmap(Bitmap bitmap) {
        layout.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
    }
}
