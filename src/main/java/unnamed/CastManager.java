package unnamed;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * App-wide access to the current cast session and its remote player.
 */
public class CastManager {

    public interface OnReadyListener {
        void onReady();
    }

    private static CastManager instance;

    private final Context context;
    private RemoteMediaClient readyClient;
    private RemoteMediaClient.Callback readyCallback;

    private CastManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CastManager getInstance(Context context) {
        // A new application context (a new process or test) gets a new manager.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CastManager(context);
        }
        return instance;
    }

    /**
     * The connected session whose remote player holds the app's media, or null.
     */
    public CastSession getActiveSession() {
        CastSession session = getConnectedSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        return client != null && client.getMediaInfo() != null ? session : null;
    }

    /**
     * The connected session, or null. Without Google Play services CastContext throws, which also
     * gives null.
     */
    public CastSession getConnectedSession() {
        try {
            CastSession session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
            return session != null && session.isConnected() ? session : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The listener runs whenever the remote player of the connected session reports a new status. It
     * replaces the previous listener; without a session nothing is registered.
     */
    public void setOnReadyListener(OnReadyListener listener) {
        if (readyClient != null) {
            readyClient.unregisterCallback(readyCallback);
            readyClient = null;
        }
        CastSession session = getConnectedSession();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null && listener != null) {
            readyCallback = new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    listener.onReady();
                }
            };
            client.registerCallback(readyCallback);
            readyClient = client;
        }
    }
}
