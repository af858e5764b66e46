/*
 * Opens the "nutrition" SQLite database at schema version 41 through BaseDbHelper. On every open
 * it attaches the database of a CustomDbHelper as nutrition_custom, unless that schema is already
 * attached, and then creates temporary views. cacheFavorites and restoreFavorites keep favorite
 * food ids in memory across whatever the base class does between the two calls. Restore only acts
 * on ids stored by the latest cache and then discards them. close detaches the custom database
 * before closing both helpers.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import java.util.List;

public class NutritionDbHelper extends BaseDbHelper {

    /**
     * Set by onOpen when it opens the custom database, and stays null until then. detachCustomDb
     * uses its path.
     */
    @Nullable private SQLiteDatabase customDb;
    @NonNull private CustomDbHelper customHelper;
    /**
     * Ids captured by cacheFavorites. A null value means nothing is cached, and restoreFavorites
     * then does nothing.
     */
    @Nullable private long[] favoriteIds = null;

    public NutritionDbHelper(Context context) {
        // The version 41 is passed both here and to setDatabaseVersion, so a schema change must
        // update both values.
        super(context, "nutrition", null, 41);
        this.customHelper = new CustomDbHelper(context, null);
        setDatabaseVersion(41);
    }

    @Override
    protected void cacheFavorites(SQLiteDatabase db) {
        // Remember all favorite foods
        Cursor favIds = db.query(
                "food",
                new String[]{"_id"},
                "is_favorite=1",
                null,
                null,
                null,
                null
        );
        // The array is sized from getCount, so idx never passes its end. An empty result stores
        // null rather than an empty array.
        if (favIds != null && favIds.getCount() > 0) {
            this.favoriteIds = new long[favIds.getCount()];
            int idx = 0;
            while (favIds.moveToNext()) {
                this.favoriteIds[idx] = favIds.getLong(0);
                ++idx;
            }
        } else {
            this.favoriteIds = null;
        }
        if (favIds != null) {
            favIds.close();
        }
        Log.i("FoodDbOpenHelper", "moveToMainDB() Favorite foods and eat counts cached");
    }

    @Override
    protected void restoreFavorites(SQLiteDatabase db) {
        // Restore all food favorites
        if (this.favoriteIds != null) {
            // A single ContentValues and a one-element argument array are reused, and each id gets
            // its own update that only sets is_favorite to 1. Ids no longer in the table update
            // zero rows.
            ContentValues values = new ContentValues(1);
            values.put("is_favorite", Integer.valueOf(1));
            String[] idSelect = new String[1];
            for (long id : this.favoriteIds) {
                idSelect[0] = Long.toString(id);
                db.update("food", values, "_id=?", idSelect);
            }
            // Clearing the ids keeps a second restore from reapplying a stale cache.
            this.favoriteIds = null;
        }
        Log.i("FoodDbOpenHelper", "moveToMainDB() Favorite foods and eat counts restored");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Attach custom food database
        boolean needAttach = true;
        // getAttachedDbs exists only from API 11 on. On older versions needAttach stays true and
        // ATTACH is attempted on every open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            List<Pair<String, String>> attachedDbs = db.getAttachedDbs();
            for (Pair<String, String> attachedDb : attachedDbs) {
                if ("nutrition_custom".equals(attachedDb.first)) {
                    needAttach = false;
                    break;
                }
            }
        }

        if (needAttach) {
            try {
                customDb = customHelper.getReadableDatabase();
                if (customDb == null) {
                    // When the custom helper yields no database, this returns before
                    // createTempViews, so no temporary views are created on that open.
                    return;
                }
                // The file path is quoted inside the SQL. An SQLException, for example when the
                // attach fails, is swallowed, so the main database still opens and the views are
                // still created.
                db.execSQL("ATTACH '" + customDb.getPath() + "' AS nutrition_custom;");
            } catch (SQLException ex) {
            }
        }

        // Runs after the attach attempt, so the temporary views are created with nutrition_custom
        // already attached whenever the attach succeeded.
        DatabaseHelperUtil.createTempViews(db);
    }

    @Override
    public synchronized void close() {
        final SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            // Detach the custom food database
            detachCustomDb(db);
        }

        this.customHelper.close();
        super.close();
    }

    protected void detachCustomDb(final SQLiteDatabase db) {
        // The detach runs only when both connections are open, and any exception is ignored so
        // that close always goes on to close the helpers.
        if (customDb != null && customDb.isOpen() && db.isOpen()) {
            try {
                db.execSQL("DETACH '" + this.customDb.getPath() + "'");
            } catch (Exception ex) {
                // Ignored
            }
        }
    }
}
