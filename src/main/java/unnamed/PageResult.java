package unnamed;

import java.util.ArrayList;

/**
 * One answer of the station API: {"success": true, "items": [...]}.
 */
public class PageResult<T> {

    boolean success;
    ArrayList<T> items;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<T> getItems() {
        return items;
    }
}
