// Stand-in (Robolectric shadow) for the cast device's remote media player, as the host's Play services would give it.
package hostservices;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the remote player of the cast device: a load starts playing at once, a toggle
 * pauses or resumes, and each change is reported to the registered callbacks' and listeners'
 * onStatusUpdated. Progress listeners are kept, but no progress is reported: the streams are live.
 */
@Implements(RemoteMediaClient.class)
public class ShadowRemoteMediaClient {

    private final List<RemoteMediaClient.Callback> callbacks = new ArrayList<>();
    private final List<RemoteMediaClient.Listener> listeners = new ArrayList<>();
    private final List<RemoteMediaClient.ProgressListener> progressListeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaLoadRequestData request) {
        mediaInfo = request.getMediaInfo();
        playerState = MediaStatus.PLAYER_STATE_PLAYING;
        notifyStatus();
        return null;
    }

    @Implementation
    protected void togglePlayback() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
        } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
        }
        notifyStatus();
    }

    @Implementation
    protected int getPlayerState() {
        return playerState;
    }

    @Implementation
    protected MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * No queue status is kept; the loaded media is what getMediaInfo gives.
     */
    @Implementation
    protected MediaStatus getMediaStatus() {
        return null;
    }

    @Implementation
    protected void registerCallback(RemoteMediaClient.Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Implementation
    protected void unregisterCallback(RemoteMediaClient.Callback callback) {
        callbacks.remove(callback);
    }

    @Implementation
    protected void addListener(RemoteMediaClient.Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Implementation
    protected void removeListener(RemoteMediaClient.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected boolean addProgressListener(RemoteMediaClient.ProgressListener listener, long periodInMs) {
        return listener != null && !progressListeners.contains(listener) && progressListeners.add(listener);
    }

    @Implementation
    protected void removeProgressListener(RemoteMediaClient.ProgressListener listener) {
        progressListeners.remove(listener);
    }

    private void notifyStatus() {
        for (RemoteMediaClient.Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
        for (RemoteMediaClient.Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }
}
