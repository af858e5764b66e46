package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helper of a database that ships with the app: the raw resource named like the database
 * (res/raw/&lt;name&gt;.sql, one SQL statement per line) holds its tables and data. It is moved
 * into the database when the database is created and when the shipped data is newer than the
 * stored one; subclasses keep the user's own marks (favorites) across such a move.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    @NonNull
    protected final Context context;
    @NonNull
    private final String databaseName;
    private int databaseVersion;
    @Nullable
    private SQLiteDatabase database;

    public BaseDbHelper(@NonNull Context context, @NonNull String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.databaseName = name;
        this.databaseVersion = version;
    }

    /**
     * Sets the version of the shipped data; a stored database of an older version gets the shipped data again.
     */
    public void setDatabaseVersion(int version) {
        this.databaseVersion = version;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    /**
     * @return the database opened last, or null if none has been opened yet
     */
    @Nullable
    protected SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        this.database = db;
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        this.database = db;
        return db;
    }

    @Override
    public synchronized void close() {
        super.close();
        this.database = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        moveToMainDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < databaseVersion) {
            cacheFavorites(db);
            moveToMainDB(db);
            restoreFavorites(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cacheFavorites(db);
        moveToMainDB(db);
        restoreFavorites(db);
    }

    /**
     * Replaces the tables of the database with the shipped ones.
     *
     * @return whether all statements of the shipped data ran
     */
    protected boolean moveToMainDB(@NonNull SQLiteDatabase db) {
        Resources res = context.getResources();
        int id = res.getIdentifier(databaseName, "raw", context.getPackageName());
        if (id == 0) {
            Log.e("BaseDbHelper", "moveToMainDB() No shipped data for database " + databaseName);
            return false;
        }
        boolean done = false;
        db.beginTransaction();
        try {
            InputStream in = res.openRawResource(id);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("--")) {
                        continue;
                    }
                    db.execSQL(line);
                }
            } finally {
                in.close();
            }
            db.setTransactionSuccessful();
            done = true;
            Log.i("BaseDbHelper", "moveToMainDB() Database " + databaseName + " set up from the shipped data");
        } catch (IOException | RuntimeException e) {
            Log.e("BaseDbHelper", "moveToMainDB() Failed: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return done;
    }

    /**
     * Remembers the user's marks of the stored data before the shipped data replaces it.
     */
    protected abstract void cacheFavorites(SQLiteDatabase db);

    /**
     * Puts the remembered marks back after the shipped data has replaced the stored data.
     */
    protected abstract void restoreFavorites(SQLiteDatabase db);
}
