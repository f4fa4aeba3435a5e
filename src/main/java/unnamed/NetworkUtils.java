/*
 * Static Android helpers with no shared state: a network check, the locale's layout direction, a
 * mapping from int to gradient orientation, keyboard hiding, and two permission checks, one on the
 * granted state and one on request results.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Connectivity, layout direction, keyboard and permission helpers.
 */
public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either a missing connectivity service or no active network gives false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isRtl() {
        // Judged from the default locale, not from the layout direction of any view or
        // configuration.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 0..7 in the order GradientDrawable.Orientation declares them (TOP_BOTTOM, TR_BL, RIGHT_LEFT,
     * BR_TL, BOTTOM_TOP, BL_TR, LEFT_RIGHT, TL_BR); any other value gives TOP_BOTTOM.
     */
    public static GradientDrawable.Orientation toGradientOrientation(int value) {
        // values() returns the constants in declaration order, so value 6 gives LEFT_RIGHT.
        GradientDrawable.Orientation[] orientations = GradientDrawable.Orientation.values();
        if (value >= 0 && value < orientations.length) {
            return orientations[value];
        }
        return GradientDrawable.Orientation.TOP_BOTTOM;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view has no window token to pass, so nothing is done.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // A null or empty array passes, unlike allGranted, which returns false for empty input;
        // the loop stops at the first permission not granted.
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * False for an empty result, which is what a cancelled request gives.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // A single denied result anywhere in the array makes the answer false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
