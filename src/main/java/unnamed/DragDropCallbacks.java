package unnamed;

/**
 * Marks the player panel fragment shown in the bottom sheet.
 */
public interface DragDropCallbacks {
}
