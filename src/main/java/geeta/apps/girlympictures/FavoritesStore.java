/*
 * Stores favourite pictures in a SQLite table of id and title, with an autoincrement seq that
 * records the order of insertion. A lazily built, double-checked singleton opens the database with
 * AppController's application context, so AppController.onCreate must have run first. Ids and
 * titles are read as two separate lists, both ordered by seq, so index i of each list refers to
 * the same row.
 */
package geeta.apps.girlympictures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The saved favourites, kept in SQLite in the order they were added.
 */
public class FavoritesStore extends SQLiteOpenHelper {

    /**
     * volatile, so a thread that sees a non-null instance also sees a fully built helper.
     */
    private static volatile FavoritesStore instance;

    private FavoritesStore(Context context) {
        super(context, "favorites.db", null, 1);
    }

    public static FavoritesStore getInstance() {
        if (null == instance) {
            synchronized (FavoritesStore.class) {
                if (null == instance) {
                    instance = new FavoritesStore(AppController.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is UNIQUE, so storing the same id twice fails. AUTOINCREMENT keeps seq values from
        // being reused after deletes, so ordering by seq stays the order of insertion.
        db.execSQL("CREATE TABLE favorites (seq INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavorite(String id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM favorites WHERE id = ?", new String[]{id})) {
            // moveToFirst is true only when a matching row exists; try-with-resources closes the
            // cursor on both paths.
            return cursor.moveToFirst();
        }
    }

    public void addFavorite(String id, String title) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        // insertOrThrow throws SQLException when the id is already stored, because of the UNIQUE
        // constraint.
        getWritableDatabase().insertOrThrow("favorites", null, values);
    }

    public void removeFavorite(String id) {
        // An id that is not stored deletes nothing and raises no error.
        getWritableDatabase().delete("favorites", "id = ?", new String[]{id});
    }

    public ArrayList<String> getFavoriteIds() {
        return readColumn("id");
    }

    public ArrayList<String> getFavoriteTitles() {
        return readColumn("title");
    }

    private ArrayList<String> readColumn(String column) {
        ArrayList<String> values = new ArrayList<>();
        // Both public readers use this same seq order, oldest first, so their lists line up by
        // index.
        try (Cursor cursor = getReadableDatabase().query("favorites", new String[]{column}, null, null, null, null, "seq")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
