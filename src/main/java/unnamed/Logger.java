/*
 * Passes the tag and message straight to Android's debug log.
 */
package unnamed;

import android.util.Log;

/**
 * Debug logging.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
