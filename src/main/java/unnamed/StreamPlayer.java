/*
 * Plays one stream URI with a MediaPlayer and, once it is prepared, reads ICY titles on a
 * background thread through a second HTTP connection. play builds a new player on each call. While
 * nothing has been prepared yet, its error path plays the fallback link once before it reports
 * onError. Titles are split into singer and song and posted to the main thread. release sets the
 * released flag, which stops the reader loop and silences late posts, and disconnecting
 * metadataConnection unblocks a reader that is waiting on the network. Call setPlayerListener
 * before play.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a radio stream with MediaPlayer and reads the stream's ICY titles. Listener calls arrive
 * on the main thread.
 */
public class StreamPlayer {

    /**
     * Takes the text between StreamTitle=' and the first ;' that follows it; the lazy match keeps
     * later fields in the same block out of the title, and DOTALL lets the title span line breaks.
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private final Context context;

    /**
     * The station's second stream link, tried once when the first fails before it is prepared.
     */
    private final String prevUri;

    private PlayerListener listener;

    private MediaPlayer mediaPlayer;

    private boolean prepared;

    /**
     * Set the first time the fallback is played and never cleared, so one StreamPlayer tries the
     * fallback at most once in its life, even across later play calls.
     */
    private boolean prevUriTried;

    /**
     * Volatile because the reader thread polls it while release sets it on the caller's thread.
     */
    private volatile boolean released;

    /**
     * Published by the reader thread so that release, on another thread, can disconnect it and end
     * a read that is blocking.
     */
    private volatile HttpURLConnection metadataConnection;

    public StreamPlayer(Context context, String prevUri) {
        this.context = context;
        this.prevUri = prevUri;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Prepares the stream asynchronously; onPrepared or onError follows.
     */
    public void play(String uri) {
        // A new play replaces any current player, and prepared is cleared because it now refers to
        // the new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        // The URI is captured here so the metadata reader opens the link that actually prepared,
        // including the fallback.
        mediaPlayer.setOnPreparedListener(mp -> onPrepared(uri));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onFailed();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onComplete();
            }
        });
        try {
            mediaPlayer.setDataSource(context, Uri.parse(uri));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous failure of setDataSource or prepareAsync takes the same fallback path
            // as an asynchronous error.
            onFailed();
        }
    }

    private void onPrepared(String uri) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
        Executors.getInstance().backgroundThread().execute(() -> readMetadata(uri));
    }

    private void onFailed() {
        // For example, if the first link fails before preparing and prevUri is set, the fallback
        // is played; if that fails too, prevUriTried is true and onError fires. An error after
        // playback has started goes straight to onError.
        if (!prepared && !prevUriTried && !TextUtils.isEmpty(prevUri)) {
            prevUriTried = true;
            play(prevUri);
        } else if (listener != null) {
            listener.onError();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Releases the player and ends the metadata reader.
     */
    public void release() {
        // released is never reset, so release is final: any reader started later returns at once
        // and no title reaches the listener.
        released = true;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Read into a local because the reader thread may replace the field at the same time.
        HttpURLConnection connection = metadataConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isPlaying() {
        // The MediaPlayer is asked only once it is prepared; before that the answer is false.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Prepared, whether playing or paused.
     */
    boolean isPrepared() {
        return mediaPlayer != null && prepared;
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Runs on a background thread until the player is released. Each new title goes to the
     * listener; a stream without a title gives null once.
     */
    private void readMetadata(String uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // The connection is published before released is checked, so either release sees it
            // and disconnects it, or this check sees released and returns; in both orders the
            // reader ends.
            metadataConnection = connection;
            if (released) {
                return;
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            // icy-metaint is the number of audio bytes between title blocks; a missing or zero
            // header means no titles come, which is reported once as null.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) {
                deliverTitle(null);
                return;
            }
            boolean delivered = false;
            String lastTitle = null;
            // Each round skips metaInt audio bytes, reads one length byte and, if that is nonzero,
            // a block of length times 16 bytes; a length byte of 3 gives a 48-byte block.
            while (!released) {
                skipFully(in, metaInt);
                int length = in.read();
                if (length < 0) {
                    break;
                }
                // A zero length means the title has not changed.
                if (length == 0) {
                    continue;
                }
                byte[] block = new byte[length * 16];
                readFully(in, block);
                String title = parseTitle(new String(block, StandardCharsets.UTF_8));
                // The first parsed title is always delivered, even when it is null, and after that
                // only changes are; a block without StreamTitle counts as null.
                if (!delivered || !Objects.equals(title, lastTitle)) {
                    delivered = true;
                    lastTitle = title;
                    deliverTitle(title);
                }
            }
        } catch (IOException e) {
            // A read cut by release's disconnect arrives here as an IOException and is not
            // printed; an EOFException from the helpers ends the loop the same way.
            if (!released) {
                e.printStackTrace();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String parseTitle(String metadata) {
        Matcher matcher = STREAM_TITLE.matcher(metadata);
        if (matcher.find()) {
            String title = matcher.group(1).trim();
            return title.isEmpty() ? null : title;
        }
        return null;
    }

    /**
     * "Artist - Title" gives singer and song name; without the separator the whole title is the
     * song name.
     */
    private void deliverTitle(String title) {
        TrackInfo info = null;
        if (title != null) {
            info = new TrackInfo();
            // Splits at the first " - ", so "A - B - C" gives singer A and song name "B - C".
            int separator = title.indexOf(" - ");
            if (separator >= 0) {
                info.singer = title.substring(0, separator).trim();
                info.songName = title.substring(separator + 3).trim();
            } else {
                info.songName = title;
            }
        }
        final TrackInfo trackInfo = info;
        // released is checked again on the main thread because release may run between parsing and
        // this post.
        Executors.getInstance().mainThread().execute(() -> {
            if (!released && listener != null) {
                listener.onUpdateMetaData(trackInfo);
            }
        });
    }

    /**
     * skip may return zero without the stream having ended, so one byte is read instead; this
     * tells a real end, which throws EOFException, apart from a stall.
     */
    private static void skipFully(InputStream in, int count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= (int) skipped;
        }
    }

    /**
     * Loops because read may return fewer bytes than asked; if the stream ends before the buffer
     * is full, EOFException is thrown.
     */
    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int count = in.read(buffer, offset, buffer.length - offset);
            if (count < 0) {
                throw new EOFException();
            }
            offset += count;
        }
    }

    /**
     * Receives the player's events on the main thread.
     */
    public interface PlayerListener {

        void onPrepared();

        void onError();

        void onComplete();

        /**
         * trackInfo is null when the stream has no title.
         */
        void onUpdateMetaData(TrackInfo trackInfo);
    }

    /**
     * The stream's current song; imageUrl is filled in later by the cover lookup.
     */
    public static class TrackInfo {

        public String singer;

        public String songName;

        public String imageUrl;
    }
}
