/*
 * Reports whether the running API level reaches Oreo, Marshmallow or Lollipop, the thresholds used
 * to choose between newer and older platform calls.
 */
package unnamed;

import android.os.Build;

/**
 * Checks of the device's Android version.
 */
public class DeviceUtils {

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean canColorStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
