package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * View helpers that work on every API level.
 */
public class ViewCompatHelper {

    public static void setElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
