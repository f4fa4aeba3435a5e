package unnamed;

/**
 * Receives the audio focus changes that FocusHelper forwards.
 */
public interface AudioFocusListener {

    void onAudioFocusGained();

    /**
     * canDuck is true when playback may go on at a lower volume.
     */
    void onAudioFocusLost(boolean canDuck);

    /**
     * Focus is lost for good.
     */
    void abandonAudioFocus();
}
