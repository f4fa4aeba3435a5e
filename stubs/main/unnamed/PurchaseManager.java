// Stand-in for the store's billing service: every purchase answers unpaid.
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import nl.solnelio.christmasradio.R;

/**
 * Stands in for the store's billing service, which cannot be had here: every purchase answers
 * unpaid. Only a test's own call to setPurchasedForTest makes the user premium.
 */
public class PurchaseManager {

    private static PurchaseManager instance;
    private static boolean purchased;

    public static synchronized PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    /**
     * For tests only: sets what isPurchased answers.
     */
    public static void setPurchasedForTest(boolean value) {
        purchased = value;
    }

    /**
     * The purchase flow: no store answers, so the user stays unpaid and onPurchased never runs.
     */
    public void show(Activity activity, String sku, Runnable onPurchased) {
        Toast.makeText(activity, R.string.purchase_unavailable, Toast.LENGTH_SHORT).show();
    }

    public boolean isPurchased() {
        return purchased;
    }
}
