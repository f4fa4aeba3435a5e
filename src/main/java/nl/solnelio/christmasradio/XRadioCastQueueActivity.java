/*
 * Reads a one-time snapshot of the cast queue in onCreate: the connected session's remote client
 * supplies the status, and each usable title becomes a plain text row. The list is not refreshed
 * while the screen is open. With no session, no client or no titles, the empty view shows.
 */
package nl.solnelio.christmasradio;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;

import unnamed.CastManager;

/**
 * Lists the titles queued on the cast device of the connected session.
 */
public class XRadioCastQueueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_queue);
        ListView list = findViewById(R.id.cast_queue_list);
        list.setEmptyView(findViewById(R.id.cast_queue_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getQueueTitles()));
    }

    /**
     * The queue items of the remote status; without them, the media the remote player holds.
     */
    private ArrayList<String> getQueueTitles() {
        ArrayList<String> titles = new ArrayList<>();
        CastSession session = CastManager.getInstance(this).getConnectedSession();
        // Without a session there is no client, and either case returns an empty list.
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client == null) {
            return titles;
        }
        MediaStatus status = client.getMediaStatus();
        // A status with zero queue items falls back to the single media the player holds, the same
        // as a missing status.
        if (status != null && status.getQueueItems() != null && status.getQueueItems().size() > 0) {
            for (MediaQueueItem item : status.getQueueItems()) {
                addTitle(titles, item.getMedia());
            }
        } else {
            addTitle(titles, client.getMediaInfo());
        }
        return titles;
    }

    private void addTitle(ArrayList<String> titles, MediaInfo media) {
        MediaMetadata metadata = media != null ? media.getMetadata() : null;
        // Media without metadata or a title adds no row, so three queue items with one untitled
        // give two rows.
        if (metadata != null && metadata.getString(MediaMetadata.KEY_TITLE) != null) {
            titles.add(metadata.getString(MediaMetadata.KEY_TITLE));
        }
    }
}
