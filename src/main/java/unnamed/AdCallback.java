package unnamed;

/**
 * Runs once the content controller lets the action go on.
 */
public interface AdCallback {
    void onAction();
}
