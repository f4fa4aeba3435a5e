// Stand-in for the ad network: no ad ever loads.
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for the ad network, which cannot be had here: no ad ever loads, so the ad container
 * stays hidden and every request goes straight on to its callback.
 */
public class AdManager {

    public void attach(ViewGroup container, boolean applyPadding) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void show(boolean hasPermission, AdCallback callback) {
        if (callback != null) {
            callback.onAction();
        }
    }

    public void destroy() {
    }
}
