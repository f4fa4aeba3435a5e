// Stand-in (Robolectric shadow) for the connection state of a cast session.
package hostservices;

import com.google.android.gms.cast.framework.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the connection state of a host cast session.
 */
@Implements(Session.class)
public class ShadowSession {

    private boolean connected;

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }
}
