// Stand-in (Robolectric shadow) for the host's cast session manager.
package hostservices;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host's cast session manager: it keeps the listeners the app registers, and a
 * test plays the cast device by calling startSession and endSession.
 */
@Implements(SessionManager.class)
public class ShadowSessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;

    @Implementation
    protected CastSession getCurrentCastSession() {
        return currentSession;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null && sessionClass == CastSession.class && !listeners.contains(listener)) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    @Implementation
    protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /**
     * Connects a new session and tells every registered listener that it started.
     */
    public CastSession startSession() {
        CastSession session = Shadow.newInstanceOf(CastSession.class);
        ShadowSession shadow = Shadow.extract(session);
        shadow.setConnected(true);
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
            listener.onSessionStarted(session, "session-1");
        }
        return session;
    }

    /**
     * Disconnects the current session and tells every registered listener that it ended.
     */
    public void endSession() {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        ShadowSession shadow = Shadow.extract(session);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        shadow.setConnected(false);
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }

    public List<SessionManagerListener<CastSession>> getListeners() {
        return listeners;
    }
}
