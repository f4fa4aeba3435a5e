/*
 * Inflates the splash layout and keeps its root, which callers reach through getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import nl.solnelio.christmasradio.R;

/**
 * View binding of activity_splash.
 */
public final class SplashBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    private SplashBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller must set the
        // returned root as content itself; the cast needs the layout's root to be a LinearLayout.
        return new SplashBinding((LinearLayout) inflater.inflate(R.layout.activity_splash, null, false));
    }
}
