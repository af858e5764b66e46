/*
 * Detaches an attached SQLite database from a main database handle and then closes the attached
 * handle, packaged as a Runnable so it can be run later.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.bralatia.diabetescoach.DiaryProvider;

public
class DatabaseDetachTask implements Runnable {
    final DiaryProvider provider;
    final SQLiteDatabase database;
    final SQLiteDatabase attachedDatabase;

    public DatabaseDetachTask(DiaryProvider provider, SQLiteDatabase database, SQLiteDatabase attachedDatabase) {
        this.provider = provider;
        this.database = database;
        this.attachedDatabase = attachedDatabase;
    }

    @Override
    public void run() {
        // The detach is tried only while the main database is open, and any failure is swallowed
        // so that the close below still runs.
        if (database.isOpen())
            try {
                database.execSQL("DETACH '" + attachedDatabase.getPath() + "'");
            } catch (Exception ex) {
                ;
            }
        // Runs in every case, whether or not the detach happened.
        attachedDatabase.close();
    }
}
