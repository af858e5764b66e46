/*
 * Opens the SQLite database named "diabetes" at schema version 108 and keeps it on schema:
 * onCreate builds every table and trigger in one transaction, and onUpgrade applies version-gated
 * migration steps. Most DDL is built by joining literal column names with fragments decoded
 * through Base64.decode, and the private static helpers receive those fragments as parameters so
 * that onCreate and onUpgrade share them. Each onOpen attaches the database opened by
 * CustomDbHelper under the alias nutrition_custom and then calls
 * DatabaseHelperUtil.createTempViews. The fields customDb and attachedDb hold what onOpen
 * attached, so that close can detach it before both helpers are closed.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.Pair;

import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;

import java.util.List;

/**
 * Persistent data for diabetes is stored in this class
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Passed to createInsulinTable during onUpgrade, because insulin display and short names are
     * resolved against a Context.
     */
    @NonNull
    protected final Context context;
    /**
     * The main database connection on which ATTACH last succeeded; set in onOpen and cleared in
     * close, and a non-null value is what makes close run detachCustomDb.
     */
    @Nullable
    private SQLiteDatabase attachedDb;
    /**
     * Connection from customHelper whose file path is used both in the ATTACH statement and in
     * detachCustomDb.
     */
    @Nullable
    private SQLiteDatabase customDb;
    /**
     * Owns the second database; it is created in the constructor and closed in close, after the
     * detach.
     */
    @NonNull
    private CustomDbHelper customHelper;

    /**
     * The name "diabetes" and version 108 go to SQLiteOpenHelper; when a stored file has a lower
     * version, the framework calls onUpgrade with that number as oldVersion.
     */
    public DbOpenHelper(@NonNull Context context, @Nullable SQLiteDatabase.CursorFactory factory) {
        super(context, "diabetes", factory, 108);
        this.customHelper = new CustomDbHelper(context, null);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onConfigure(@NonNull SQLiteDatabase db) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.onConfigure(db);
            db.setForeignKeyConstraintsEnabled(true); // newer version constraint support
        }
    }

    @Override
    public void onOpen(@NonNull SQLiteDatabase db) {
        super.onOpen(db);
        // Without foreign keys switched on, the ON DELETE CASCADE clauses on the child tables of
        // diary would not remove their rows when a diary entry is deleted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            db.execSQL("PRAGMA foreign_keys=ON"); // old version constraint support
        }

        // getAttachedDbs exists only from Honeycomb; below that the flag stays false and the
        // ATTACH is attempted on every open.
        boolean alreadyAttached = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            for (Pair<String, String> attachedDb : db.getAttachedDbs()) {
                if ("nutrition_custom".equals(attachedDb.first)) {
                    alreadyAttached = true;
                    break;
                }
            }
        }

        // An SQLException from opening the custom database or from ATTACH is caught, so the main
        // database still opens; in that case attachedDb and the temp views are left unchanged.
        if (!alreadyAttached) {
            try {
                this.customDb = this.customHelper.getReadableDatabase();
                if (this.customDb != null) {
                    db.execSQL("ATTACH '" + this.customDb.getPath() + "' AS nutrition_custom;");
                    // Recorded only after ATTACH succeeded, so close detaches only a connection
                    // that really holds the alias.
                    this.attachedDb = db;

                    // Runs only on the connection that has just attached nutrition_custom, and
                    // after that ATTACH.
                    DatabaseHelperUtil.createTempViews(db);
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Synchronized like SQLiteOpenHelper.close. The detach runs first because detachCustomDb needs
     * both connections still open; only after that are customHelper and the main helper closed.
     */
    @Override
    public synchronized void close() {
        if (this.attachedDb != null && this.attachedDb.isOpen()) {
            detachCustomDb(this.attachedDb);

            this.attachedDb = null;
        }
        this.customHelper.close();
        super.close();
    }

    /**
     * Does nothing unless customDb and diaryDb are both open. It issues DETACH with the custom
     * database's file path, and any exception from that statement is discarded.
     */
    protected void detachCustomDb(SQLiteDatabase diaryDb) {
        if (this.customDb != null && this.customDb.isOpen() && diaryDb.isOpen()) {
            try {
                diaryDb.execSQL("DETACH '" + this.customDb.getPath() + "'");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every statement runs inside one transaction. If any statement or Base64 decode throws, the
     * error is logged and endTransaction runs without setTransactionSuccessful, so all tables
     * created so far are rolled back together.
     */
    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Main diary table; the other tables and triggers in this method refer to it by its
            // _id and to its time and value columns.
            db.execSQL(new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")) + "diary" + new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")) + "time" + new String(Base64.decode("IElOVEVHRVIgTk9UIE5VTEwgVU5JUVVFIE9OIENPTkZMSUNUIFJFUExBQ0UsIA==")) + "last_modified" + new String(Base64.decode("IFRJTUVTVEFNUCBOT1QgTlVMTCBERUZBVUxUIGN1cnJlbnRfdGltZXN0YW1wLCA=")) + "bloodsugar" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "ketones REAL" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "comment TEXT" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "bolus REAL" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "bolus_type" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "correction REAL" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "correction_type" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "basal REAL" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "basal_type" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "pump_insulin REAL" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "pump_insulin_correction REAL" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "pump_insulin_type" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "carbohydrates_high_gi" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "carbohydrates_medium_gi" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "carbohydrates_low_gi" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "sports TEXT" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "sports_duration" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "symptoms STRING" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "pump_delay" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "pump_delayed_percentage" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "pump_temp_basis_rate_change_type" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "pump_temp_basis_rate_change_minutes" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "pump_temp_basis_rate_change" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "measure_tag INTEGER" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "revision INTEGER DEFAULT 0,medicaments BLOB" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "actions TEXT" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "weight REAL" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "blood_pressure_sys" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "blood_pressure_dia" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "pulse" + new String(Base64.decode("IElOVEVHRVI=")) + " DEFAULT NULL);");

            // The helper drops diary_changes before creating it, so it can also be used from
            // onUpgrade.
            createDiaryChangesTable(db, new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")), new String(Base64.decode("IElOVEVHRVI=")), new String(Base64.decode("IE5PVCBOVUxMLCA=")), new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")));
            createUpdateRevisionTrigger(db);
            // Both triggers on diary run an UPDATE on diary itself; with SQLite's default of
            // recursive triggers off, those inner updates do not fire the triggers again.
            db.execSQL(new String(Base64.decode("Q1JFQVRFIFRSSUdHRVIgdXBkYXRlX2xhc3RfbW9kaWZpZWRfdHJpZ2dlciBBRlRFUiBVUERBVEUgT04g")) + "diary FOR EACH ROW BEGIN UPDATE diary SET last_modified=current_timestamp WHERE _id=old._id;END;");
            db.execSQL(new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")) + "insulin" + new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")) + "type" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "name TEXT, short_name TEXT, brands TEXT, onset" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "maximum" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "duration" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "effectivity_shape" + new String(Base64.decode("IElOVEVHRVI=")) + " DEFAULT 0,flags" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "amount_dependencies BLOB DEFAULT NULL);");

            // createInsulinTable drops the insulin table and creates it again, then fills it with
            // the built-in entries of Insulin.insulins.
            createInsulinTable(this.context, db, new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")), new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")), new String(Base64.decode("IElOVEVHRVI=")), new String(Base64.decode("IE5PVCBOVUxMLCA=")));

            // Links foods to diary entries; deleting a diary row cascades to its food rows.
            db.execSQL(new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")) + "diary_food_list" + new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")) + "diary_entry_id" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "food_id" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "amount" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "FOREIGN KEY (diary_entry_id) REFERENCES diary (_id) ON DELETE CASCADE);");

            // Deleting a diary row also deletes the guesses linked to it through diary_entry_id.
            db.execSQL(new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")) + "bloodsugar_guesses" + new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")) + "diary_entry_id" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "guess" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "FOREIGN KEY (diary_entry_id) REFERENCES diary (_id) ON DELETE CASCADE);");

            createRatingTable(db, new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")), new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")), new String(Base64.decode("IElOVEVHRVI=")), new String(Base64.decode("IE5PVCBOVUxMLCA=")));

            createBasisRateTable(db, new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")), new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")), new String(Base64.decode("IElOVEVHRVI=")), new String(Base64.decode("IE5PVCBOVUxMLCA=")));

            // Each appointment belongs to one diary entry and one doctor, and it is deleted when
            // either of them is deleted.
            db.execSQL(new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")) + "doctors" + new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")) + "name TEXT NOT NULL, form" + new String(Base64.decode("IElOVEVHRVI=")) + " DEFAULT 0, email TEXT" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "address TEXT" + new String(Base64.decode("IERFRkFVTFQgTlVMTCwg")) + "type" + new String(Base64.decode("IElOVEVHRVI=")) + " DEFAULT 0, comment TEXT DEFAULT NULL);");
            db.execSQL(new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")) + "appointments" + new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")) + "diary_entry_id" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "doctor_id" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "FOREIGN KEY (doctor_id) REFERENCES doctors (_id) ON DELETE CASCADE, FOREIGN KEY (diary_entry_id) REFERENCES diary (_id) ON DELETE CASCADE);");

            // Cache of bloodsugar aggregates keyed by day and day_part. Keeping count, sum and sum
            // of squares lets a mean and variance be derived: for samples 100 and 140, the sum is
            // 240 and the sum of squares 29600, giving mean 120 and variance 29600/2 - 120² = 400.
            db.execSQL(new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")) + "diary_statistics (day" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "day_part" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_sample_count" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_sample_total_weight REAL NOT NULL, bloodsugar_sample_min" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_sample_max" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_sample_sum" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_sample_sum_squares" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_samples_very_low" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_samples_low" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_samples_good" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_samples_high" + new String(Base64.decode("IElOVEVHRVI=")) + new String(Base64.decode("IE5PVCBOVUxMLCA=")) + "bloodsugar_samples_very_high" + new String(Base64.decode("IElOVEVHRVI=")) + " NOT NULL);");

            // Removes cached statistics rows whose day lies within 86400000 ms (24 hours) of the
            // deleted entry's time. For time T, rows with day from T-86400000 to T+86400000 are
            // removed, but only if the deleted row had at least one of the seven listed values.
            db.execSQL("CREATE TRIGGER deprecate_statistics_cache_on_delete AFTER DELETE ON diary WHEN OLD.bloodsugar NOT NULL OR OLD.bolus NOT NULL OR OLD.correction NOT NULL OR OLD.basal NOT NULL OR OLD.carbohydrates_low_gi NOT NULL OR OLD.carbohydrates_medium_gi NOT NULL OR OLD.carbohydrates_high_gi NOT NULL BEGIN DELETE FROM diary_statistics WHERE diary_statistics.day>=(OLD.time-86400000) AND day<=(OLD.time+86400000); END;");

            db.execSQL("CREATE TRIGGER deprecate_statistics_cache_on_insert AFTER INSERT ON diary WHEN NEW.bloodsugar NOT NULL OR NEW.bolus NOT NULL OR NEW.correction NOT NULL OR NEW.basal NOT NULL OR NEW.carbohydrates_low_gi NOT NULL OR NEW.carbohydrates_medium_gi NOT NULL OR NEW.carbohydrates_high_gi NOT NULL BEGIN DELETE FROM diary_statistics WHERE diary_statistics.day>=(NEW.time-86400000) AND day<=(NEW.time+86400000); END;");

            // Both the old and the new time windows are cleared, because an update may move an
            // entry to another day. It fires when either the old or the new row carries one of the
            // listed values.
            db.execSQL("CREATE TRIGGER deprecate_statistics_cache_on_update AFTER UPDATE ON diary WHEN NEW.bloodsugar NOT NULL OR NEW.bolus NOT NULL OR NEW.correction NOT NULL OR NEW.basal NOT NULL OR NEW.carbohydrates_low_gi NOT NULL OR NEW.carbohydrates_medium_gi NOT NULL OR NEW.carbohydrates_high_gi NOT NULL OR OLD.bloodsugar NOT NULL OR OLD.bolus NOT NULL OR OLD.correction NOT NULL OR OLD.basal NOT NULL OR OLD.carbohydrates_low_gi NOT NULL OR OLD.carbohydrates_medium_gi NOT NULL OR OLD.carbohydrates_high_gi NOT NULL BEGIN DELETE FROM diary_statistics WHERE (day>=(NEW.time-86400000) AND day<=(NEW.time+86400000)) OR (day>=(OLD.time-86400000) AND day<=(OLD.time+86400000)); END;");

            createFavoriteMealTables(db, new String(Base64.decode("Q1JFQVRFIFRBQkxFIA==")), new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA=")), new String(Base64.decode("IElOVEVHRVI=")), new String(Base64.decode("IE5PVCBOVUxMLCA=")));

            // Reached only if every statement above succeeded; only then does endTransaction
            // commit.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DbOpenHelper", "onCreate() Failed to create database: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops and re-creates the insulin table, so all existing rows are lost, then inserts one row
     * per entry of Insulin.insulins with bound arguments. A premixed insulin stores its base
     * share, base id, component share and component id in the onset, maximum, duration and
     * effectivity_shape columns. A plain insulin stores its own timing values there instead.
     */
    private static void createInsulinTable(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull String CREATE_TABLE, @NonNull String ID_INT_PRIMARY_KEY_AUTOINCREMENT, @NonNull String INTEGER, @NonNull String NOT_NULL) {
        db.execSQL("DROP TABLE IF EXISTS insulin");
        db.execSQL(CREATE_TABLE + "insulin" + ID_INT_PRIMARY_KEY_AUTOINCREMENT + "type" + INTEGER + NOT_NULL + "name TEXT, short_name TEXT, brands TEXT, onset" + INTEGER + NOT_NULL + "maximum" + INTEGER + NOT_NULL + "duration" + INTEGER + NOT_NULL + "effectivity_shape" + INTEGER + " DEFAULT 0,"
                + "flags" + INTEGER + NOT_NULL + "amount_dependencies BLOB DEFAULT NULL);");
        LongSparseArray<Insulin> insulins = Insulin.insulins;
        for (int i = 0, len = insulins.size(); i < len; i++) {
            Insulin insulin = insulins.valueAt(i);
            // Stored in amount_dependencies as the bytes from CurvePoint.toBytes, or as NULL when
            // the insulin has no list.
            List<CurvePoint> addTimes = insulin.getAmountDependencies();
            if (insulin.isPremixed()) {
                MixedInsulin mixedInsulin = ((MixedInsulin) insulin);
                db.execSQL("INSERT INTO insulin (_id,type,name,short_name,brands,onset,maximum,duration,effectivity_shape,flags,amount_dependencies) VALUES " + "(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{insulin.getId(), insulin.getType(), insulin.getDisplayName(context), insulin.getShortName(context), insulin.getBrands(), mixedInsulin.getBaseShare(), mixedInsulin.getBaseId(), mixedInsulin.getComponentShare(), mixedInsulin.getComponentId(), insulin.getFlags(), addTimes == null ? null : CurvePoint.toBytes(addTimes)});
            } else {
                db.execSQL("INSERT INTO insulin (_id,type,name,short_name,brands,onset,maximum,duration,effectivity_shape,flags,amount_dependencies) VALUES " + "(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{insulin.getId(), insulin.getType(), insulin.getDisplayName(context), insulin.getShortName(context), insulin.getBrands(), insulin.getOnset(), insulin.getMaximum(), insulin.getDuration(), insulin.getEffectivityShape(), insulin.getFlags(), addTimes == null ? null : CurvePoint.toBytes(addTimes)});
            }
        }
    }

    /**
     * Drops and re-creates diary_changes. With its primary key (diary_entry_time, changed_data) ON
     * CONFLICT REPLACE, a second change to the same field of the same entry replaces the earlier
     * row instead of adding one.
     */
    private static void createDiaryChangesTable(@NonNull SQLiteDatabase sqLiteDatabase, @NonNull String CREATE_TABLE, @NonNull String INTEGER, @NonNull String NOT_NULL, @NonNull String DEFAULT_NULL) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS diary_changes");
        sqLiteDatabase.execSQL(CREATE_TABLE + "diary_changes (diary_entry_time" + INTEGER + NOT_NULL + "change_time" + INTEGER + NOT_NULL + "changed_data" + INTEGER + NOT_NULL + "new_value TEXT" + DEFAULT_NULL + "PRIMARY KEY (diary_entry_time,changed_data) ON CONFLICT REPLACE);");
    }

    /**
     * One row per diary entry, enforced by the UNIQUE diary_entry_id, holding 24 hourly rates in
     * hour0 to hour23; the row is deleted along with its diary entry.
     */
    private static void createBasisRateTable(@NonNull SQLiteDatabase db, @NonNull String CREATE_TABLE, @NonNull String ID_INT_PRIMARY_KEY_AUTOINCREMENT, @NonNull String INTEGER, @NonNull String NOT_NULL) {
        db.execSQL(CREATE_TABLE + "basis_rate" + ID_INT_PRIMARY_KEY_AUTOINCREMENT + "diary_entry_id" + INTEGER + " UNIQUE " + NOT_NULL + "hour0 REAL " + NOT_NULL + "hour1 REAL " + NOT_NULL + "hour2 REAL " + NOT_NULL + "hour3 REAL " + NOT_NULL + "hour4 REAL " + NOT_NULL + "hour5 REAL " + NOT_NULL + "hour6 REAL " + NOT_NULL + "hour7 REAL " + NOT_NULL + "hour8 REAL " + NOT_NULL + "hour9 REAL " + NOT_NULL + "hour10 REAL " + NOT_NULL + "hour11 REAL " + NOT_NULL + "hour12 REAL " + NOT_NULL + "hour13 REAL " + NOT_NULL + "hour14 REAL " + NOT_NULL + "hour15 REAL " + NOT_NULL + "hour16 REAL " + NOT_NULL + "hour17 REAL " + NOT_NULL + "hour18 REAL " + NOT_NULL + "hour19 REAL " + NOT_NULL + "hour20 REAL " + NOT_NULL + "hour21 REAL " + NOT_NULL + "hour22 REAL " + NOT_NULL + "hour23 REAL " + NOT_NULL + "FOREIGN KEY (diary_entry_id) REFERENCES diary (_id) ON DELETE CASCADE);");
    }

    /**
     * Called only when upgrading from below version 69. Each ALTER throws if its column already
     * exists, and nothing here catches that.
     */
    private static void addPumpColumns(@NonNull SQLiteDatabase db, @NonNull String INTEGER) {
        db.execSQL("ALTER TABLE diary ADD COLUMN pump_delay" + INTEGER + " DEFAULT 0;");
        db.execSQL("ALTER TABLE diary ADD COLUMN pump_delayed_percentage" + INTEGER + " DEFAULT 0;");
        db.execSQL("ALTER TABLE diary ADD COLUMN pump_temp_basis_rate_change" + INTEGER + " DEFAULT NULL;");
        db.execSQL("ALTER TABLE diary ADD COLUMN pump_temp_basis_rate_change_minutes" + INTEGER + " DEFAULT NULL;");
        db.execSQL("ALTER TABLE diary ADD COLUMN pump_temp_basis_rate_change_type" + INTEGER + " DEFAULT NULL;");
        db.execSQL("ALTER TABLE diary ADD COLUMN pump_insulin REAL DEFAULT NULL;");
        db.execSQL("ALTER TABLE diary ADD COLUMN pump_insulin_type" + INTEGER + " DEFAULT NULL;");

        db.execSQL("ALTER TABLE diary ADD COLUMN actions TEXT DEFAULT NULL;");
    }

    private static void addPumpInsulinCorrectionColumn(@NonNull SQLiteDatabase db, @NonNull String INTEGER) {
        db.execSQL("ALTER TABLE diary ADD COLUMN pump_insulin_correction REAL DEFAULT NULL;");
    }

    /**
     * An SQLiteException, such as when measure_tag already exists, is caught so the upgrade
     * continues; this lets the method also run from addMissingColumns.
     */
    private static void addMeasureTagColumn(@NonNull SQLiteDatabase db, @NonNull String INTEGER) {
        try {
            db.execSQL("ALTER TABLE diary ADD COLUMN measure_tag INTEGER DEFAULT NULL;");
        } catch (SQLiteException e) {
        }
    }

    /**
     * The trigger is created right after the column because it increments revision. CREATE TRIGGER
     * throws if update_revision_trigger already exists.
     */
    private static void addRevisionColumn(@NonNull SQLiteDatabase db, @NonNull String INTEGER) {
        db.execSQL("ALTER TABLE diary ADD COLUMN revision INTEGER DEFAULT 0;");
        createUpdateRevisionTrigger(db);
    }

    private static void addMedicamentsColumn(@NonNull SQLiteDatabase db, @NonNull String INTEGER) {
        db.execSQL("ALTER TABLE diary ADD COLUMN medicaments BLOB DEFAULT NULL;");
    }

    private static void addAmountDependenciesColumn(@NonNull SQLiteDatabase db, @NonNull String INTEGER) {
        db.execSQL("ALTER TABLE insulin ADD COLUMN amount_dependencies BLOB DEFAULT NULL;");
    }

    /**
     * The ALTER adds the column in place, but createInsulinTable then drops the table and rebuilds
     * it with the full column list and the built-in rows.
     */
    private static void addEffectivityShapeColumn(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull String CREATE_TABLE, @NonNull String ID_INT_PRIMARY_KEY_AUTOINCREMENT, @NonNull String INTEGER, @NonNull String NOT_NULL) {
        db.execSQL("ALTER TABLE insulin ADD COLUMN effectivity_shape INTEGER DEFAULT 0;");
        createInsulinTable(context, db, CREATE_TABLE, ID_INT_PRIMARY_KEY_AUTOINCREMENT, INTEGER, NOT_NULL);
    }

    /**
     * Runs each SELECT as a probe and reads an exception as a sign that the column is missing,
     * which triggers the matching add. Errors from the add methods are discarded, so columns that
     * some other step has already added do not stop the upgrade.
     */
    private static void addMissingColumns(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull String CREATE_TABLE, @NonNull String ID_INT_PRIMARY_KEY_AUTOINCREMENT, @NonNull String INTEGER, @NonNull String NOT_NULL) {
        try {
            db.execSQL("SELECT measure_tag FROM diary");
        } catch (Exception e) {
            addMeasureTagColumn(db, INTEGER);
        }
        try {
            db.execSQL("SELECT revision FROM diary");
        } catch (Exception e) {
            try {
                addRevisionColumn(db, INTEGER);
            } catch (Exception ignored) {
            }
        }
        try {
            db.execSQL("SELECT medicaments FROM diary");
        } catch (Exception e) {
            try {
                addMedicamentsColumn(db, INTEGER);
            } catch (Exception ignored) {
            }
        }
        try {
            db.execSQL("SELECT amount_dependencies FROM insulin");
        } catch (Exception e) {
            try {
                addAmountDependenciesColumn(db, INTEGER);
            } catch (Exception ignored) {
            }
        }
        try {
            db.execSQL("SELECT effectivity_shape FROM insulin");
        } catch (Exception e) {
            try {
                addEffectivityShapeColumn(context, db, CREATE_TABLE, ID_INT_PRIMARY_KEY_AUTOINCREMENT, INTEGER, NOT_NULL);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * After each update of a diary row, that row's revision is raised by one; for example, editing
     * an entry at revision 3 leaves it at 4.
     */
    private static void createUpdateRevisionTrigger(@NonNull SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER update_revision_trigger AFTER UPDATE ON diary FOR EACH ROW BEGIN UPDATE diary SET revision=revision+1 WHERE _id=old._id;END;");
    }

    /**
     * Drops favorite_meals, favorite_meal_names and favorite_meal_foods, so saved meals are lost,
     * and then creates favorite_meals and favorite_meal_foods. A repeated (favorite_meal_id,
     * food_id) pair replaces the earlier row, and deleting a meal cascades to its foods. The
     * delete_favorite_meal_name_on_delete trigger is removed if it is still present.
     */
    private static void createFavoriteMealTables(@NonNull SQLiteDatabase db, @NonNull String CREATE_TABLE, @NonNull String ID_INT_PRIMARY_KEY_AUTOINCREMENT, @NonNull String INTEGER, @NonNull String NOT_NULL) {
        db.execSQL("DROP TABLE IF EXISTS favorite_meals");
        db.execSQL("DROP TABLE IF EXISTS favorite_meal_names");
        db.execSQL("DROP TABLE IF EXISTS favorite_meals");
        db.execSQL("DROP TABLE IF EXISTS favorite_meal_foods");

        db.execSQL(CREATE_TABLE + "favorite_meals(favorite_meal_id INTEGER PRIMARY KEY " + NOT_NULL + "favorite_meal_name TEXT DEFAULT NULL);");
        db.execSQL(CREATE_TABLE + "favorite_meal_foods (favorite_meal_id" + INTEGER + NOT_NULL + "food_id" + INTEGER + NOT_NULL + "amount REAL NOT NULL,favorite_meal_name TEXT,PRIMARY KEY (favorite_meal_id,food_id) ON CONFLICT REPLACE,FOREIGN KEY (favorite_meal_id) REFERENCES favorite_meals (favorite_meal_id) ON DELETE CASCADE);");

        db.execSQL("DROP TRIGGER IF EXISTS delete_favorite_meal_name_on_delete");
    }

    /**
     * One rating row per diary entry through the UNIQUE diary_entry_id, holding a total points
     * value and several partial ones; the row is deleted together with its diary entry.
     */
    private static void createRatingTable(@NonNull SQLiteDatabase db, @NonNull String CREATE_TABLE, @NonNull String ID_INT_PRIMARY_KEY_AUTOINCREMENT, @NonNull String INTEGER, @NonNull String NOT_NULL) {
        db.execSQL(CREATE_TABLE + "rating" + ID_INT_PRIMARY_KEY_AUTOINCREMENT + "diary_entry_id" + INTEGER + " UNIQUE " + NOT_NULL + "points" + INTEGER + NOT_NULL + "points_measurement_bloodsugar" + INTEGER + NOT_NULL + "points_measurement_other" + INTEGER + NOT_NULL + "points_injections" + INTEGER + NOT_NULL + "points_meals" + INTEGER + NOT_NULL + "points_sports" + INTEGER + NOT_NULL + "points_guesses" + INTEGER + NOT_NULL + "points_ohter" + INTEGER + NOT_NULL + "FOREIGN KEY (diary_entry_id) REFERENCES diary (_id) ON DELETE CASCADE);");
    }

    /**
     * Decodes the shared SQL fragments once and then runs every migration step whose version gate
     * is above oldVersion. If decoding fails, the method logs and returns without running any
     * step.
     */
    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DbOpenHelper", "onUpgrade( " + oldVersion + " => " + newVersion + " )");

        String CREATE_TABLE, ID_INT_PRIMARY_KEY_AUTOINCREMENT, INTEGER, NOT_NULL, DEFAULT_NULL;
        try {
            CREATE_TABLE = new String(Base64.decode("Q1JFQVRFIFRBQkxFIA=="));
            ID_INT_PRIMARY_KEY_AUTOINCREMENT = new String(Base64.decode("IChfaWQgSU5URUdFUiBQUklNQVJZIEtFWSBBVVRPSU5DUkVNRU5ULCA="));
            INTEGER = new String(Base64.decode("IElOVEVHRVI="));
            NOT_NULL = new String(Base64.decode("IE5PVCBOVUxMLCA="));
            DEFAULT_NULL = new String(Base64.decode("IERFRkFVTFQgTlVMTCwg"));
        } catch (Base64DecoderException e) {
            Log.e("DbOpenHelper", "onUpgrade() Unexpected error");
            return;
        }

        // Only one branch of this else-if chain runs. For example, from version 60 the first
        // branch recreates basis_rate and adds the pump columns and the correction column, while
        // from version 70 only the correction column is added. Versions below 75 get measure_tag
        // later, through addMissingColumns in the version-87 step.
        if (oldVersion < 69) {
            db.execSQL("DROP TABLE IF EXISTS basis_rate");
            createBasisRateTable(db, CREATE_TABLE, ID_INT_PRIMARY_KEY_AUTOINCREMENT, INTEGER, NOT_NULL);
            addPumpColumns(db, INTEGER);
            addPumpInsulinCorrectionColumn(db, INTEGER);
        } else if (oldVersion < 75) {
            addPumpInsulinCorrectionColumn(db, INTEGER);
        } else if (oldVersion < 76) {
            addMeasureTagColumn(db, INTEGER);
        }
        // From here on the checks are separate ifs, so the steps add up. For example, from version
        // 83 the steps for 84, 85, 87, 90 and 108 all run, in that order.
        if (oldVersion < 81) {
            createDiaryChangesTable(db, CREATE_TABLE, INTEGER, NOT_NULL, DEFAULT_NULL);
        }
        if (oldVersion < 82) {
            addRevisionColumn(db, INTEGER);
        }
        if (oldVersion < 83) {
            addMedicamentsColumn(db, INTEGER);
        }
        if (oldVersion < 84) {
            addAmountDependenciesColumn(db, INTEGER);
        }
        if (oldVersion < 85) {
            addEffectivityShapeColumn(this.context, db, CREATE_TABLE, ID_INT_PRIMARY_KEY_AUTOINCREMENT, INTEGER, NOT_NULL);
        }
        // The insulin table is rebuilt first, so the insulin probes in addMissingColumns find
        // their columns; the diary probes then add whatever the earlier branches left out, such as
        // measure_tag.
        if (oldVersion < 87) {
            createInsulinTable(this.context, db, CREATE_TABLE, ID_INT_PRIMARY_KEY_AUTOINCREMENT, INTEGER, NOT_NULL);
            addMissingColumns(this.context, db, CREATE_TABLE, ID_INT_PRIMARY_KEY_AUTOINCREMENT, INTEGER, NOT_NULL);
        }
        // From versions 85 and 86 the insulin table is rebuilt twice, once here and once in the
        // version-87 step, so it ends up reloaded from Insulin.insulins.
        if (oldVersion < 90) {
            createInsulinTable(this.context, db, CREATE_TABLE, ID_INT_PRIMARY_KEY_AUTOINCREMENT, INTEGER, NOT_NULL);
        }
        // For every oldVersion below 108 the favorite meal tables are dropped and recreated empty.
        if (oldVersion < 108) {
            createFavoriteMealTables(db, CREATE_TABLE, ID_INT_PRIMARY_KEY_AUTOINCREMENT, INTEGER, NOT_NULL);
        }
    }
}
