/*
 * Records diary-entry edits as rows in a content provider table, one row per changed field, each
 * keyed by the entry's time and the commit time, with an integer code in changed_data and the
 * value in new_value. logNewEntryFields logs every set field of a fresh entry, logEntryCreated
 * writes a single marker row, and logEntryUpdate writes rows only for values that differ between
 * two versions. The first two, and logEntryUpdate when it defers to logEntryCreated, clear the
 * entry time's existing rows through deleteChangesForEntry before inserting. deleteChangesBefore
 * prunes rows by commit time.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.diabetes.Action;

import java.util.Arrays;
import java.util.List;

/**
 * Methods for creating and deleting change logs for diary entries.
 */

public final class DiaryChangeLog {

    /**
     * Column-name arrays for reading the change table, for example as query projections;
     * entryChangeColumns lists the same four keys that every insert in this class fills, in the
     * same order as the put calls.
     */
    public final static String[] changeTimeColumn = {"change_time"};
    public final static String[] entryTimeColumn = {"diary_entry_time"};
    public final static String[] entryChangeColumns = {"diary_entry_time", "change_time",
            "changed_data", "new_value"};

    /**
     * Every insert and delete in this class targets this single table URI, so rows from all
     * entries share one table and are told apart only by diary_entry_time and change_time.
     */
    public final static Uri changesUri = Uri.parse("content://com.example.diabetescoach.free.diary_provider/diary_changes");

    /**
     * Create change logs for the diary entry's fields that are values other than the default.
     * Any existing change logs for the entry's time are deleted first.
     * @param context this is used to get a content provider.
     * @param changeTime the time this change was committed (ms since epoch).
     * @param newEntry the entry with non-default values.
     * @param newFoods the foods that should be logged in the new entry, or null.
     * @param newBasisRateId the id of the basis rate in the new entry, or a negative value.
     * @param newRateChange the basis rate change value of the new entry, or 0.
     * @param newHourlyRates the hourly rates in the new entry, or null.
     */
    public static void logNewEntryFields(@NonNull Context context, long changeTime, @NonNull DiaryEntry newEntry,
                                @Nullable List<FoodAmount> newFoods, long newBasisRateId, int newRateChange, @Nullable float[] newHourlyRates) {
        // Nothing happens, not even the delete, unless the entry has some value or an extra
        // argument is present. Absent means null foods, null hourly rates, a negative basis rate
        // id, and a rate change of zero or less. Example: an empty entry with newBasisRateId -1
        // and newRateChange 0 leaves the entry's old logs in place.
        if (newEntry.hasAnyValue() || newFoods != null || newBasisRateId >= 0L || newRateChange > 0 || newHourlyRates != null) {
            // remove any change logs that already exist for this entry
            deleteChangesForEntry(context, newEntry.getTimeMillis());

            ContentResolver resolver = context.getContentResolver();

            // One ContentValues is reused for every insert in this method: the entry time and
            // change time are set once, and each block overwrites changed_data and new_value
            // before inserting, so all rows share the same two keys. The capacity 4 matches those
            // four columns.
            ContentValues changeValues = new ContentValues(4);
            changeValues.put("diary_entry_time", newEntry.getTimeMillis());
            changeValues.put("change_time", changeTime);

            // Codes 40, 3 and 35 are inserted before any presence check, so every entry that
            // passes the guard yields at least three rows: a true flag, the entry's own time, and
            // its revision.
            changeValues.put("changed_data", 40);
            changeValues.put("new_value", true);
            resolver.insert(changesUri, changeValues);

            changeValues.put("changed_data", 3);
            changeValues.put("new_value", newEntry.getTimeMillis());
            resolver.insert(changesUri, changeValues);

            changeValues.put("changed_data", 35);
            changeValues.put("new_value", newEntry.getRevision());
            resolver.insert(changesUri, changeValues);

            // From here each block adds rows only when the entry's matching has-method reports the
            // field as set; the stored value comes straight from the getter, with no check on the
            // value itself.
            if (newEntry.hasBloodSugar()) {
                changeValues.put("changed_data", 5);
                changeValues.put("new_value", newEntry.getBloodSugar());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasMeasureTag()) {
                changeValues.put("changed_data", 6);
                changeValues.put("new_value", newEntry.getMeasureTag());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasKetones()) {
                changeValues.put("changed_data", 7);
                changeValues.put("new_value", newEntry.getKetones());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBolus()) {
                changeValues.put("changed_data", 8);
                changeValues.put("new_value", newEntry.getBolus());
                resolver.insert(changesUri, changeValues);
            }

            // Type fields log the id returned by the entry's type-id getter, so new_value holds
            // that id for codes 9, 11, 13 and 16.
            if (newEntry.hasBolusType()) {
                changeValues.put("changed_data", 9);
                changeValues.put("new_value", newEntry.getBolusTypeId());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasCorrection()) {
                changeValues.put("changed_data", 10);
                changeValues.put("new_value", newEntry.getCorrection());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasCorrectionType()) {
                changeValues.put("changed_data", 11);
                changeValues.put("new_value", newEntry.getCorrectionTypeId());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBasal()) {
                changeValues.put("changed_data", 12);
                changeValues.put("new_value", newEntry.getBasal());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBasalType()) {
                changeValues.put("changed_data", 13);
                changeValues.put("new_value", newEntry.getBasalTypeId());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasPumpBolus()) {
                changeValues.put("changed_data", 14);
                changeValues.put("new_value", newEntry.getPumpBolus());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasPumpCorrection()) {
                changeValues.put("changed_data", 15);
                changeValues.put("new_value", newEntry.getPumpCorrection());
                resolver.insert(changesUri, changeValues);
            }

            // hasPumpInsulinType gates code 16, and the value written comes from
            // getPumpBolusTypeId.
            if (newEntry.hasPumpInsulinType()) {
                changeValues.put("changed_data", 16);
                changeValues.put("new_value", newEntry.getPumpBolusTypeId());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasHighGiCarbs()) {
                changeValues.put("changed_data", 17);
                changeValues.put("new_value", newEntry.getCarbsHighGi());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasMediumGiCarbs()) {
                changeValues.put("changed_data", 18);
                changeValues.put("new_value", newEntry.getCarbsMediumGi());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasLowGiCarbs()) {
                changeValues.put("changed_data", 19);
                changeValues.put("new_value", newEntry.getCarbsLowGi());
                resolver.insert(changesUri, changeValues);
            }

            // Blood pressure writes two rows, systolic as 24 then diastolic as 25, under one
            // check; sports (20, 21), temporary rate (27 to 29) and pump delay (33, 34) are
            // grouped the same way, while logEntryUpdate compares each part on its own.
            if (newEntry.hasBloodPressure()) {
                changeValues.put("changed_data", 24);
                changeValues.put("new_value", newEntry.getBloodPressureSys());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 25);
                changeValues.put("new_value", newEntry.getBloodPressureDia());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasPulse()) {
                changeValues.put("changed_data", 26);
                changeValues.put("new_value", newEntry.getPulse());
                resolver.insert(changesUri, changeValues);
            }

            // Code 20 stores the sports name and code 21 its duration, so readers get the name
            // back rather than any sports object.
            if (newEntry.hasSports()) {
                changeValues.put("changed_data", 20);
                changeValues.put("new_value", newEntry.getSportsName());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 21);
                changeValues.put("new_value", newEntry.getSportsDuration());
                resolver.insert(changesUri, changeValues);
            }

            // Symptoms and actions are flattened into one string of joined names, so a single row
            // (22 or 30) holds the whole set rather than one row per item.
            if (newEntry.hasSymptoms()) {
                changeValues.put("changed_data", 22);
                changeValues.put("new_value",
                        Symptom.joinNames(newEntry.getSymptoms()));
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasActions()) {
                changeValues.put("changed_data", 30);
                changeValues.put("new_value",
                        Action.joinNames(newEntry.getActions()));
                resolver.insert(changesUri, changeValues);
            }

            // Three rows, 27, 28 and 29, record the temporary rate's kind, minutes and thousandths
            // in that order.
            if (newEntry.hasPumpTempRate()) {
                changeValues.put("changed_data", 27);
                changeValues.put("new_value", newEntry.getPumpTempRateKindOrZero());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 28);
                changeValues.put("new_value", newEntry.getPumpTempRateMinutes());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 29);
                changeValues.put("new_value", newEntry.getPumpTempRateThousandths());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasPumpDelay()) {
                changeValues.put("changed_data", 33);
                changeValues.put("new_value", newEntry.getPumpDelay());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 34);
                changeValues.put("new_value", newEntry.getPumpDelayedPercentage());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasWeight()) {
                changeValues.put("changed_data", 23);
                changeValues.put("new_value", newEntry.getWeight());
                resolver.insert(changesUri, changeValues);
            }

            // new_value receives the result of Medicament.toBytes, not the list itself, so a
            // reader of code 31 must decode that form.
            if (newEntry.hasMedications()) {
                changeValues.put("changed_data", 31);
                changeValues.put("new_value",
                        Medicament.toBytes(newEntry.getMedications()));
                resolver.insert(changesUri, changeValues);
            }

            // Presence of the comment is decided by hasComment; the string is stored as the getter
            // returns it.
            if (newEntry.hasComment()) {
                changeValues.put("changed_data", 32);
                changeValues.put("new_value", newEntry.getComment());
                resolver.insert(changesUri, changeValues);
            }

            // The remaining rows come from the arguments, not the entry, and use the same absent
            // rules as the guard, so each argument that let the guard pass produces exactly one
            // row here, in the order 36, 38, 37, 39.
            if (newFoods != null) {
                changeValues.put("changed_data", 36);
                // Foods are stored in the form DiaryValues.formatFoodList produces, one row for
                // the whole list.
                changeValues.put("new_value", DiaryValues.formatFoodList(newFoods));
                resolver.insert(changesUri, changeValues);
            }

            // Zero counts as a real id: newBasisRateId 0 writes a row, -1 does not.
            if (newBasisRateId >= 0L) {
                changeValues.put("changed_data", 38);
                changeValues.put("new_value", newBasisRateId);
                resolver.insert(changesUri, changeValues);
            }

            // Hourly rates go through BasisRate.serializeHourly so the whole array fits one
            // new_value.
            if (newHourlyRates != null) {
                changeValues.put("changed_data", 37);
                changeValues.put("new_value", BasisRate.serializeHourly(newHourlyRates));
                resolver.insert(changesUri, changeValues);
            }

            // Example: a rate change of 5 writes code 39 with 5; 0 or -3 write nothing.
            if (newRateChange > 0) {
                changeValues.put("changed_data", 39);
                changeValues.put("new_value", newRateChange);
                resolver.insert(changesUri, changeValues);
            }
        }
    }

    /**
     * Create a single change log (changed data 41) for the diary entry's time.
     * Any existing change logs for the entry's time are deleted first.
     * @param context this is used to get a content provider.
     * @param changeTime the time this change was committed (ms since epoch).
     * @param newEntry the entry whose time is logged.
     */
    public static void logEntryCreated(@NonNull Context context, long changeTime, @NonNull DiaryEntry newEntry) {
        // Delete any old change logs to avoid duplicates.
        deleteChangesForEntry(context, newEntry.getTimeMillis());

        ContentResolver resolver = context.getContentResolver();

        // Unlike logNewEntryFields, no field values are stored, only one row with code 41 and
        // value true; because the delete above removed every earlier row for this time, this
        // marker becomes that time's only log row.
        ContentValues changeValues = new ContentValues(4);
        changeValues.put("diary_entry_time", newEntry.getTimeMillis());
        changeValues.put("change_time", changeTime);
        changeValues.put("changed_data", 41);
        changeValues.put("new_value", true);
        resolver.insert(changesUri, changeValues);
    }

    /**
     * Create change logs for each difference between the old and new diary entries.
     * @param context this is used to get a content provider.
     * @param changeTime the time this change was committed (ms since epoch).
     * @param oldEntry the old entry data.
     * @param oldFoods the foods that were logged in the old entry, or null.
     * @param oldBasisRateId the id of the basis rate in the old entry, or a negative value.
     * @param oldRateChange the basis rate change value of the old entry.
     * @param oldHourlyRates the hourly rates in the old entry, or null.
     * @param newEntry the updated entry.
     * @param newFoods the updated list of foods, or null.
     * @param newBasisRateId the updated basis rate id, or a negative value.
     * @param newRateChange the updated basis rate change value.
     * @param newHourlyRates the updated basis rates, or null.
     * @param basisCmp bit flags: 2 compares the food lists, 1 compares the basis rate values.
     *                 If it is 3 and the new entry holds no data, only
     *                 {@link #logEntryCreated} is called with the old entry.
     */
    public static void logEntryUpdate(@NonNull Context context, long changeTime,
                                      @NonNull DiaryEntry oldEntry, @Nullable List<FoodAmount> oldFoods,
                                      long oldBasisRateId, int oldRateChange, @Nullable float[] oldHourlyRates,
                                      @NonNull DiaryEntry newEntry, @Nullable List<FoodAmount> newFoods,
                                      long newBasisRateId, int newRateChange, float newHourlyRates[], int basisCmp) {
        // Shortcut: when the new entry holds nothing, every extra argument is absent and both
        // comparisons are requested (basisCmp 3), the change is recorded through logEntryCreated
        // on the old entry, which deletes that time's prior logs and writes one code-41 row. With
        // basisCmp 1 or 2 and an empty new entry, the full comparison below runs instead.
        if (!newEntry.hasAnyValue() && newFoods == null && newBasisRateId < 0L && newRateChange <= 0
                && newHourlyRates == null && basisCmp == 3) {
            logEntryCreated(context, changeTime, oldEntry);
        } else {
            ContentResolver resolver = context.getContentResolver();

            ContentValues changeValues = new ContentValues(4);
            // Rows are keyed by the new entry's time even when the time itself changed; no rows
            // are deleted on this path, so logs stored under the old time stay where they are.
            changeValues.put("diary_entry_time",
                    newEntry.getTimeMillis());
            changeValues.put("change_time", changeTime);

            // Nothing is written unconditionally here: if every compared value is equal, this
            // branch inserts no rows at all. A time change logs code 3 with the new time.
            if (oldEntry.getTimeMillis() != newEntry.getTimeMillis()) {
                changeValues.put("changed_data",
                        3);
                changeValues.put("new_value",
                        newEntry.getTimeMillis());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getRevision() != newEntry.getRevision()) {
                changeValues.put("changed_data",
                        35);
                changeValues.put("new_value", newEntry.getRevision());
                resolver.insert(changesUri, changeValues);
            }

            // Each of these checks compares the two getters with != and, on a difference, logs the
            // new entry's value; the has-methods are not consulted on this path, so a field
            // present in only one entry is judged by its getter values alone.
            if (oldEntry.getBloodSugar() != newEntry.getBloodSugar()) {
                changeValues.put("changed_data",
                        5);
                changeValues.put("new_value",
                        newEntry.getBloodSugar());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getMeasureTag() != newEntry.getMeasureTag()) {
                changeValues.put("changed_data",
                        6);
                changeValues.put("new_value",
                        newEntry.getMeasureTag());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getKetones() != newEntry.getKetones()) {
                changeValues.put("changed_data",
                        7);
                changeValues.put("new_value",
                        newEntry.getKetones());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBolus() != newEntry.getBolus()) {
                changeValues.put("changed_data",
                        8);
                changeValues.put("new_value",
                        newEntry.getBolus());
                resolver.insert(changesUri, changeValues);
            }

            // Type fields are compared by id. Example: bolus type id 2 in the old entry and 4 in
            // the new writes code 9 with 4.
            if (oldEntry.getBolusTypeId() != newEntry.getBolusTypeId()) {
                changeValues.put("changed_data",
                        9);
                changeValues.put("new_value",
                        newEntry.getBolusTypeId());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getCorrection() != newEntry.getCorrection()) {
                changeValues.put("changed_data",
                        10);
                changeValues.put("new_value",
                        newEntry.getCorrection());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getCorrectionTypeId() != newEntry.getCorrectionTypeId()) {
                changeValues.put("changed_data",
                        11);
                changeValues.put("new_value",
                        newEntry.getCorrectionTypeId());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBasal() != newEntry.getBasal()) {
                changeValues.put("changed_data",
                        12);
                changeValues.put("new_value",
                        newEntry.getBasal());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBasalTypeId() != newEntry.getBasalTypeId()) {
                changeValues.put("changed_data",
                        13);
                changeValues.put("new_value",
                        newEntry.getBasalTypeId());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getPumpBolus() != newEntry.getPumpBolus()) {
                changeValues.put("changed_data",
                        14);
                changeValues.put("new_value",
                        newEntry.getPumpBolus());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getPumpCorrection() != newEntry.getPumpCorrection()) {
                changeValues.put("changed_data",
                        15);
                changeValues.put("new_value",
                        newEntry.getPumpCorrection());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getPumpBolusTypeId() != newEntry.getPumpBolusTypeId()) {
                changeValues.put("changed_data",
                        16);
                changeValues.put("new_value",
                        newEntry.getPumpBolusTypeId());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getCarbsHighGi() != newEntry.getCarbsHighGi()) {
                changeValues.put("changed_data",
                        17);
                changeValues.put("new_value",
                        newEntry.getCarbsHighGi());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getCarbsMediumGi() != newEntry.getCarbsMediumGi()) {
                changeValues.put("changed_data",
                        18);
                changeValues.put("new_value",
                        newEntry.getCarbsMediumGi());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getCarbsLowGi() != newEntry.getCarbsLowGi()) {
                changeValues.put("changed_data",
                        19);
                changeValues.put("new_value",
                        newEntry.getCarbsLowGi());
                resolver.insert(changesUri, changeValues);
            }

            // Systolic and diastolic are compared separately, so changing only one writes a single
            // row, whereas logNewEntryFields writes both together.
            if (oldEntry.getBloodPressureSys() != newEntry.getBloodPressureSys()) {
                changeValues.put("changed_data",
                        24);
                changeValues.put("new_value",
                        newEntry.getBloodPressureSys());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBloodPressureDia() != newEntry.getBloodPressureDia()) {
                changeValues.put("changed_data",
                        25);
                changeValues.put("new_value",
                        newEntry.getBloodPressureDia());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getPulse() != newEntry.getPulse()) {
                changeValues.put("changed_data",
                        26);
                changeValues.put("new_value",
                        newEntry.getPulse());
                resolver.insert(changesUri, changeValues);
            }

            // The check compares getSports() of both entries while the row stores getSportsName();
            // the duration is checked on its own under 21.
            if (oldEntry.getSports() != newEntry.getSports()) {
                changeValues.put("changed_data",
                        20);
                changeValues.put("new_value",
                        newEntry.getSportsName());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getSportsDuration() != newEntry.getSportsDuration()) {
                changeValues.put("changed_data",
                        21);
                changeValues.put("new_value",
                        newEntry.getSportsDuration());
                resolver.insert(changesUri, changeValues);
            }

            // Reference fields use a null-safe comparison: null against non-null counts as a
            // change, two nulls do not, and two non-null values go through equals. The logged
            // value is the joined names of the new symptoms.
            if (oldEntry.getSymptoms() == null ? newEntry.getSymptoms() != null
                    : !oldEntry.getSymptoms().equals(newEntry.getSymptoms())) {
                changeValues.put("changed_data",
                        22);
                changeValues.put("new_value",
                        Symptom.joinNames(newEntry.getSymptoms()));
                resolver.insert(changesUri, changeValues);
            }

            // Actions follow the same rule as symptoms and are logged as joined names under 30.
            if (oldEntry.getActions() == null ? newEntry.getActions() != null
                    : !oldEntry.getActions().equals(newEntry.getActions())) {
                changeValues.put("changed_data",
                        30);
                changeValues.put("new_value",
                        Action.joinNames(newEntry.getActions()));
                resolver.insert(changesUri, changeValues);
            }

            // The temporary rate's kind, minutes and thousandths are compared one by one, so each
            // changed part adds its own row, 27, 28 or 29.
            if (oldEntry.getPumpTempRateKindOrZero() != newEntry.getPumpTempRateKindOrZero()) {
                changeValues.put("changed_data",
                        27);
                changeValues.put("new_value",
                        newEntry.getPumpTempRateKindOrZero());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getPumpTempRateMinutes() != newEntry.getPumpTempRateMinutes()) {
                changeValues.put("changed_data",
                        28);
                changeValues.put("new_value",
                        newEntry.getPumpTempRateMinutes());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getPumpTempRateThousandths() != newEntry.getPumpTempRateThousandths()) {
                changeValues.put("changed_data",
                        29);
                changeValues.put("new_value",
                        newEntry.getPumpTempRateThousandths());
                resolver.insert(changesUri, changeValues);
            }

            // Pump delay and delayed percentage are likewise independent rows, 33 and 34.
            if (oldEntry.getPumpDelay() != newEntry.getPumpDelay()) {
                changeValues.put("changed_data",
                        33);
                changeValues.put("new_value",
                        newEntry.getPumpDelay());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getPumpDelayedPercentage() != newEntry.getPumpDelayedPercentage()) {
                changeValues.put("changed_data",
                        34);
                changeValues.put("new_value",
                        newEntry.getPumpDelayedPercentage());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getWeight() != newEntry.getWeight()) {
                changeValues.put("changed_data",
                        23);
                changeValues.put("new_value",
                        newEntry.getWeight());
                resolver.insert(changesUri, changeValues);
            }

            // Medications and comment use the same null-safe rule as symptoms; medications are
            // logged in their Medicament.toBytes form, the comment as the new string.
            if (oldEntry.getMedications() == null ? newEntry.getMedications() != null
                    : !oldEntry.getMedications().equals(newEntry.getMedications())) {
                changeValues.put("changed_data",
                        31);
                changeValues.put("new_value",
                        Medicament.toBytes(newEntry.getMedications()));
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getComment() == null ? newEntry.getComment() != null
                    : !oldEntry.getComment().equals(newEntry.getComment())) {
                changeValues.put("changed_data",
                        32);
                changeValues.put("new_value",
                        newEntry.getComment());
                resolver.insert(changesUri, changeValues);
            }

            // Bit 2 turns on the food comparison. A row is written when newFoods is null and
            // oldFoods is not, or newFoods is non-null and differs by equals; both null counts as
            // unchanged. Example: basisCmp 1 skips foods even if the lists differ.
            if ((basisCmp & 2) == 2) {
                if (newFoods == null && oldFoods != null
                        || newFoods != null && !newFoods.equals(oldFoods)) {
                    changeValues.put("changed_data",
                            36);
                    changeValues.put("new_value",
                            DiaryValues.formatFoodList(newFoods));
                    resolver.insert(changesUri, changeValues);
                }
            }

            // Bit 1 turns on the three basis-rate comparisons; basisCmp 3 runs both groups and 0
            // runs neither, leaving only the entry's own fields compared.
            if ((basisCmp & 1) == 1) {
                if (oldBasisRateId != newBasisRateId) {
                    changeValues.put("changed_data",
                            38);
                    // A negative new id is stored as null rather than the number. Example: old id
                    // 5, new id -1 writes code 38 with a null new_value; old -1 and new -2 also
                    // differ and likewise write null.
                    changeValues.put("new_value",
                            newBasisRateId < 0L ? null : newBasisRateId);
                    resolver.insert(changesUri, changeValues);
                }

                // Arrays.equals treats two null arrays as equal, null against non-null as
                // different, and otherwise compares length and each element.
                if (!Arrays.equals(oldHourlyRates, newHourlyRates)) {
                    changeValues.put("changed_data",
                            37);
                    changeValues.put("new_value",
                            BasisRate.serializeHourly(newHourlyRates));
                    resolver.insert(changesUri, changeValues);
                }

                // Plain int comparison, so a change down to 0 is logged here, although
                // logNewEntryFields never logs a rate change of 0 or less.
                if (oldRateChange != newRateChange) {
                    changeValues.put("changed_data",
                            39);
                    changeValues.put("new_value",
                            newRateChange);
                    resolver.insert(changesUri, changeValues);
                }
            }
        }
    }

    /**
     * Delete all change logs before and at a certain time.
     * @param context this is used to get a content provider.
     * @param time the time up to which all logs should be deleted (ms since epoch).
     */
    public static void deleteChangesBefore(@NonNull Context context, long time) {
        ContentResolver resolver = context.getContentResolver();
        // The bound is inclusive, so rows whose change_time equals time go too; the selection
        // argument is passed as a decimal string, the form ContentResolver.delete takes. Entry
        // times play no part, so one call can remove logs of many entries.
        resolver.delete(changesUri, "change_time<=?", new String[]{Long.toString(time)});
    }

    /**
     * Delete all change logs regarding a certain entry.
     * @param context this is used to get a content provider.
     * @param entryTime the time of the diary entry whose logs should be deleted.
     */
    public static void deleteChangesForEntry(@NonNull Context context, long entryTime) {
        ContentResolver resolver = context.getContentResolver();
        // Matches on entry time only, so every row for that time goes whatever its change_time;
        // logNewEntryFields and logEntryCreated call this before inserting, and the deleted row
        // count is not passed back to callers.
        resolver.delete(changesUri, "diary_entry_time=?",
                new String[]{Long.toString(entryTime)});
    }

}
