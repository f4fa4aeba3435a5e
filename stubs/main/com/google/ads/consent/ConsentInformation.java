// Stand-in for the ads consent library (not served): it cannot place the device, so the location is unknown.
package com.google.ads.consent;

import android.content.Context;

/**
 * Stands in for Google's consent library (not served): no consent service answers here, so the
 * user's location is unknown.
 */
public class ConsentInformation {

    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * The location is unknown, which counts as possibly in the EEA.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
