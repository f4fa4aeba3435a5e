/*
 * Handles audio focus for music playback. On Oreo and later it uses an AudioFocusRequest, and
 * below that the older listener-based AudioManager calls. requestFocus and abandonFocus report
 * success as a boolean. The one changeListener, registered with either API, routes system focus
 * changes into onAudioFocusChange, which maps them to the AudioFocusListener callbacks.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus for music, and forwards focus changes to an
 * AudioFocusListener.
 */
public class FocusHelper {

    private final AudioManager audioManager;

    private final AudioFocusListener listener;

    /**
     * One listener instance is kept in a field, so that abandonAudioFocus below Oreo gets the same
     * object that was registered.
     */
    private final AudioManager.OnAudioFocusChangeListener changeListener = this::onAudioFocusChange;

    private AudioFocusRequest focusRequest;

    public FocusHelper(Context context, AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * Returns whether focus was granted.
     */
    public boolean requestFocus() {
        int result;
        if (DeviceUtils.isAtLeastOreo()) {
            // Built once and reused, because abandonAudioFocusRequest must receive the same
            // request object that was used to request focus.
            if (focusRequest == null) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(attributes)
                        .setOnAudioFocusChangeListener(changeListener)
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(changeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Returns whether focus was given up.
     */
    public boolean abandonFocus() {
        int result;
        if (DeviceUtils.isAtLeastOreo()) {
            // If focus was never requested on Oreo, there is nothing to give up, and this counts
            // as success.
            result = focusRequest != null ? audioManager.abandonAudioFocusRequest(focusRequest)
                    : AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            result = audioManager.abandonAudioFocus(changeListener);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void onAudioFocusChange(int focusChange) {
        // A null listener is accepted at construction; focus changes are then ignored.
        if (listener == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.onAudioFocusGained();
                break;
            // The boolean tells the listener whether the loss allows ducking. It is true only for
            // the can-duck transient loss.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onAudioFocusLost(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onAudioFocusLost(false);
                break;
            // A permanent loss goes to abandonAudioFocus rather than onAudioFocusLost. Other
            // codes, such as AUDIOFOCUS_GAIN_TRANSIENT, fall to default and are dropped.
            case AudioManager.AUDIOFOCUS_LOSS:
                listener.abandonAudioFocus();
                break;
            default:
                break;
        }
    }
}
