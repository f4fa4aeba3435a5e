package unnamed;

/**
 * Events of the toolbar's search view.
 */
public interface SearchListener {

    void onSubmit(String q);

    void onOpened();

    void onQueryChange(String q);

    void onClosed();
}
