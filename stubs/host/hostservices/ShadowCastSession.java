// Stand-in (Robolectric shadow) for a cast session of the host's Play services.
package hostservices;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for a host cast session: it hands out one remote player (see ShadowRemoteMediaClient).
 */
@Implements(CastSession.class)
public class ShadowCastSession extends ShadowSession {

    private RemoteMediaClient remoteMediaClient;

    @Implementation
    protected RemoteMediaClient getRemoteMediaClient() {
        if (remoteMediaClient == null) {
            remoteMediaClient = Shadow.newInstanceOf(RemoteMediaClient.class);
        }
        return remoteMediaClient;
    }
}
