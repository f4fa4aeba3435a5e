// Stand-in (Robolectric shadow) for a cast session of the host's Play services.
package hostservices;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a host cast session: it hands out one remote player (see ShadowRemoteMediaClient)
 * and keeps the cast listeners; the stand-in device sends them no volume or status events.
 */
@Implements(CastSession.class)
public class ShadowCastSession extends ShadowSession {

    private final List<Cast.Listener> castListeners = new ArrayList<>();
    private RemoteMediaClient remoteMediaClient;

    @Implementation
    protected RemoteMediaClient getRemoteMediaClient() {
        if (remoteMediaClient == null) {
            remoteMediaClient = Shadow.newInstanceOf(RemoteMediaClient.class);
        }
        return remoteMediaClient;
    }

    @Implementation
    protected void addCastListener(Cast.Listener listener) {
        if (listener != null && !castListeners.contains(listener)) {
            castListeners.add(listener);
        }
    }

    @Implementation
    protected void removeCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }
}
