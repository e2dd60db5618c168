/*
 * Two shared, mutable static lists; code that changes one must change the other at the same index
 * to keep ids and titles paired.
 */
package geeta.apps.girlympictures.data;

import java.util.ArrayList;

/**
 * The favourites last read from FavoritesStore, ids and titles paired by index.
 */
public class FavoritesCache {
    public static ArrayList<String> ids = new ArrayList<>();
    public static ArrayList<String> titles = new ArrayList<>();
}
