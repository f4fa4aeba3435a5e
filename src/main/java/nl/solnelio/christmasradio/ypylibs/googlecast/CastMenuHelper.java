package nl.solnelio.christmasradio.ypylibs.googlecast;

import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import nl.solnelio.christmasradio.ypylibs.activity.YPYFragmentActivity;

/**
 * Owns the cast button, the intro overlay and the cast listeners for one activity. Listeners are
 * attached only between registerListeners and unregisterListeners.
 */
public class CastMenuHelper {

    private final YPYFragmentActivity activity;
    private final String overlayTitle;
    private final int overlayColor;

    private final CastContext castContext;
    private final Handler handler;
    private IntroductoryOverlay overlay;
    private CastSession currentSession;
    private MenuItem mediaRouteMenuItem;

    private final SessionManagerListener<CastSession> sessionListener;
    private final CastStateListener castStateListener;

    /**
     * Initialize the menu helper
     * @param activity - the current activity
     * @param overlayTitle - the title text for the intro overlay
     * @param overlayColor - the color for the background of the overlay
     * @param sessionListener - the listener for cast session events
     */
    public CastMenuHelper(YPYFragmentActivity activity, String overlayTitle, int overlayColor, SessionManagerListener<CastSession> sessionListener) {
        this.activity = activity;
        this.overlayTitle = overlayTitle;
        this.overlayColor = overlayColor;
        this.castContext = CastContext.getSharedInstance(activity);
        this.sessionListener = sessionListener;
        // The handler is bound to the looper of the constructing thread, and showOverlay runs
        // there, so the helper must be built on a thread with a looper.
        this.handler = new Handler();
        // The lambda is kept in a field so that the same instance can be removed in
        // unregisterListeners; a new lambda there would not match.
        this.castStateListener= state -> onCastStateChanged(state);
    }

    /**
     * Checks the current state and shows or updates the overlay if necessary
     * @param newState -the new cast state
     */
    private void onCastStateChanged(int newState) {
        // NO_DEVICES_AVAILABLE leaves any current overlay alone; every other state rebuilds it.
        if (newState != CastState.NO_DEVICES_AVAILABLE) {
            refreshOverlay();
        }
    }

    /**
     * Checks the current state and shows or updates the overlay if necessary
     * @param newState -the new cast state
     */
    private void onCastStateChangedLegacy(int newState) {
        if (newState != CastState.NO_DEVICES_AVAILABLE) {
            refreshOverlay();
        }
    }

    /**
     * Drops the overlay reference once it has been dismissed
     */
    private void dismissOverlay() {
        this.overlay = null;
    }

    /**
     * Builds and shows the intro overlay on the media route button
     */
    private void showOverlay() {
        // setSingleTime makes the library show this overlay only once across launches, so later
        // calls do not show it again.
        this.overlay = new IntroductoryOverlay.Builder(this.activity, mediaRouteMenuItem)
                .setTitleText(this.overlayTitle)
                .setOverlayColor(this.overlayColor)
                .setSingleTime()
                .setOnOverlayDismissedListener(() -> dismissOverlay()).build();
        this.overlay.show();
    }

    /**
     * Refreshes the ui overlay to the right state
     */
    private void refreshOverlay() {
        try {
            if (this.overlay != null) {
                // The old overlay is removed before a new one is scheduled, so at most one is
                // attached.
                this.overlay.remove();
            }

            if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
                // Pending posts are dropped so that a burst of state changes schedules only one
                // showOverlay.
                this.handler.removeCallbacksAndMessages(null);
                this.handler.post(() -> showOverlay());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public CastSession getCurrentSession() {
        // The lookup runs while no connected session is cached, so a session that ended is
        // replaced by the current one; a connected cached session is returned as it is.
        if(this.currentSession==null || !this.currentSession.isConnected()){
            this.currentSession = CastContext.getSharedInstance(this.activity).getSessionManager().getCurrentCastSession();
        }
        return this.currentSession;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        try {
            if(this.castContext!=null) {
                CastSession castSession=this.castContext.getSessionManager().getCurrentCastSession();
                // Whether a client is returned depends on the cached session, while the client
                // itself comes from the session manager's current session.
                return this.isSessionConnected()?castSession.getRemoteMediaClient():null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public boolean isSessionConnected() {
        // This checks only the cached session and never queries the session manager.
        return this.currentSession !=null && this.currentSession.isConnected();
    }

    public void clearOverlay() {
        // Queued callbacks are cancelled first so that a pending showOverlay cannot bring the
        // overlay back after this clear.
        this.handler.removeCallbacksAndMessages(null);
        if (this.overlay != null) {
            this.overlay.remove();
            this.overlay = null;
        }
    }

    public void unregisterListeners() {
        try {
            this.castContext.removeCastStateListener(this.castStateListener);
            this.castContext.getSessionManager().removeSessionManagerListener(this.sessionListener, CastSession.class);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void registerListeners() {
        try {
            this.castContext.addCastStateListener(this.castStateListener);
            this.castContext.getSessionManager().addSessionManagerListener(this.sessionListener, CastSession.class);
            // A session that was already running before registration is cached now rather than
            // after the next callback, also in place of a cached one that ended meanwhile.
            if (this.currentSession == null || !this.currentSession.isConnected()) {
                this.currentSession = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void attachMediaRouteButton(Menu menu, int id) {
        try {
            // The stored item is replaced each time the menu is built, and the overlay is
            // refreshed against the new item.
            this.mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(activity, menu, id);
            this.refreshOverlay();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize the menu helper with its own session listener
     * @param activity - the current activity
     * @param overlayTitle - the title text for the intro overlay
     * @param overlayColor - the color for the background of the overlay
     */
    public CastMenuHelper(YPYFragmentActivity activity, String overlayTitle, int overlayColor) {
        this.activity = activity;
        this.overlayTitle = overlayTitle;
        this.overlayColor = overlayColor;
        this.castContext = CastContext.getSharedInstance(activity);
        // This constructor uses its own listener, which keeps currentSession up to date and
        // rebuilds the options menu.
        this.sessionListener = new CastMenuHelper.CastSessionListener();
        this.handler = new Handler();
        this.castStateListener= state -> onCastStateChangedLegacy(state);
    }

    /**
     * Tracks the current cast session and refreshes the options menu
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionEnding(CastSession session) { }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            currentSession =session;
            activity.invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) { }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            currentSession =session;
            activity.invalidateOptionsMenu();
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) { }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Only the cached session is cleared, so the end of some other session leaves it in
            // place. The menu is rebuilt either way.
            if (session == currentSession) {
                currentSession = null;
            }
            activity.invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarting(CastSession session) { }

        @Override
        public void onSessionStartFailed(CastSession session, int error) { }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) { }
    }
}
