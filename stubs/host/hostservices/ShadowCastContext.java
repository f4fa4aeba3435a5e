// Stand-in (Robolectric shadow) for the host's cast context (Google Play services).
package hostservices;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the host's cast part (Google Play services) in runs and tests: one shared cast
 * context whose session manager holds the session a test connects (see ShadowSessionManager).
 * Under Robolectric the real CastContext.getSharedInstance throws, as no cast module is installed.
 */
@Implements(CastContext.class)
public class ShadowCastContext {

    private static CastContext sharedInstance;
    private static SessionManager sessionManager;

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = Shadow.newInstanceOf(CastContext.class);
            sessionManager = Shadow.newInstanceOf(SessionManager.class);
        }
        return sharedInstance;
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return sessionManager;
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
    }
}
