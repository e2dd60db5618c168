/*
 * Drops the first two entries of the list passed to its constructor.
 */
package geeta.apps.girlympictures.util;

import java.util.List;

public class ListHelper {

    public ListHelper(List<String> data) {
        // Two remove(0) calls remove the original first and second entries of the caller's own
        // list; a list with fewer than two entries makes this throw IndexOutOfBoundsException.
        data.remove(0);
        data.remove(0);
    }

    public void clear() {
    }
}
