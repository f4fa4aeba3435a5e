package unnamed;

/**
 * Runs once the ad manager lets the action go on.
 */
public interface AdCallback {
    void onAction();
}
