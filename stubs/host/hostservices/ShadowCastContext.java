// Stand-in (Robolectric shadow) for the host's cast context (Google Play services).
package hostservices;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the host's cast part (Google Play services) in runs and tests: one shared cast
 * context whose session manager holds the session a test connects (see ShadowSessionManager), and
 * whose options come from the options provider that the app's manifest names.
 * Under Robolectric the real CastContext.getSharedInstance throws, as no cast module is installed.
 */
@Implements(CastContext.class)
public class ShadowCastContext {

    private static CastContext sharedInstance;
    private static SessionManager sessionManager;
    private static CastOptions castOptions;

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            castOptions = getOptionsProvider(context).getCastOptions(context.getApplicationContext());
            sharedInstance = Shadow.newInstanceOf(CastContext.class);
            sessionManager = Shadow.newInstanceOf(SessionManager.class);
        }
        return sharedInstance;
    }

    /**
     * The options provider named by the manifest meta-data, as the real context finds it.
     */
    private static OptionsProvider getOptionsProvider(Context context) {
        try {
            String name = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
            return Class.forName(name).asSubclass(OptionsProvider.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return sessionManager;
    }

    @Implementation
    protected CastOptions getCastOptions() {
        return castOptions;
    }

    /**
     * The routes of cast devices that run the receiver application of the app's options.
     */
    @Implementation
    protected MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(castOptions.getReceiverApplicationId()))
                .build();
    }

    @Implementation
    protected void addCastStateListener(CastStateListener listener) {
    }

    @Implementation
    protected void removeCastStateListener(CastStateListener listener) {
    }

    /**
     * The session manager of the shared context, for a test to connect or end a session.
     */
    public static ShadowSessionManager getSessionManagerShadow(Context context) {
        getSharedInstance(context);
        return Shadow.extract(sessionManager);
    }

    /**
     * Drops the shared context, its session and listeners; tests call it in @After.
     */
    public static void reset() {
        sharedInstance = null;
        sessionManager = null;
        castOptions = null;
    }
}
