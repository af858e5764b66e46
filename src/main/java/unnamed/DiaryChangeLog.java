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

    public final static String[] changeTimeColumn = {"change_time"};
    public final static String[] entryTimeColumn = {"diary_entry_time"};
    public final static String[] entryChangeColumns = {"diary_entry_time", "change_time",
            "changed_data", "new_value"};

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
        if (newEntry.hasData() || newFoods != null || newBasisRateId >= 0L || newRateChange > 0 || newHourlyRates != null) {
            // remove any change logs that already exist for this entry
            deleteChangesForEntry(context, newEntry.getTime());

            ContentResolver resolver = context.getContentResolver();

            ContentValues changeValues = new ContentValues(4);
            changeValues.put("diary_entry_time", newEntry.getTime());
            changeValues.put("change_time", changeTime);

            changeValues.put("changed_data", 40);
            changeValues.put("new_value", true);
            resolver.insert(changesUri, changeValues);

            changeValues.put("changed_data", 3);
            changeValues.put("new_value", newEntry.getTime());
            resolver.insert(changesUri, changeValues);

            changeValues.put("changed_data", 35);
            changeValues.put("new_value", newEntry.getTimeZoneOffset());
            resolver.insert(changesUri, changeValues);

            if (newEntry.hasNote()) {
                changeValues.put("changed_data", 5);
                changeValues.put("new_value", newEntry.getNoteText());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasGlucoseLevel()) {
                changeValues.put("changed_data", 6);
                changeValues.put("new_value", newEntry.getGlucoseLevel());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBaseInsulinInitial()) {
                changeValues.put("changed_data", 7);
                changeValues.put("new_value", newEntry.getBaseInsulinInitial());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBaseInsulinRate()) {
                changeValues.put("changed_data", 8);
                changeValues.put("new_value", newEntry.getBaseInsulinRate());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBaseInsulinUnitDuration()) {
                changeValues.put("changed_data", 9);
                changeValues.put("new_value", newEntry.getBaseInsulinUnitDuration());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBaseInsulinAppliedAt()) {
                changeValues.put("changed_data", 10);
                changeValues.put("new_value", newEntry.getBaseInsulinAppliedAt());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBaseInsulinAppliedAtTime()) {
                changeValues.put("changed_data", 11);
                changeValues.put("new_value", newEntry.getBaseInsulinAppliedAtTime());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBolusInsulinInitial()) {
                changeValues.put("changed_data", 12);
                changeValues.put("new_value", newEntry.getBolusInsulinInitial());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBolusInsulinUnitDuration()) {
                changeValues.put("changed_data", 13);
                changeValues.put("new_value", newEntry.getBolusInsulinUnitDuration());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBolusInsulinDose()) {
                changeValues.put("changed_data", 14);
                changeValues.put("new_value", newEntry.getBolusInsulinDose());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBolusInsulinDoseLater()) {
                changeValues.put("changed_data", 15);
                changeValues.put("new_value", newEntry.getBolusInsulinDoseLater());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBolusInsulinAppliedAtTime()) {
                changeValues.put("changed_data", 16);
                changeValues.put("new_value", newEntry.getBolusInsulinAppliedAtTime());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBolusInsulinApplied()) {
                changeValues.put("changed_data", 17);
                changeValues.put("new_value", newEntry.getBolusInsulinApplied());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBolusInsulinAppliedLater()) {
                changeValues.put("changed_data", 18);
                changeValues.put("new_value", newEntry.getBolusInsulinAppliedLater());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBolusInsulinIntervalEnd()) {
                changeValues.put("changed_data", 19);
                changeValues.put("new_value", newEntry.getBolusInsulinIntervalEnd());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasCarbsOrNicotine()) {
                changeValues.put("changed_data", 24);
                changeValues.put("new_value", newEntry.getCarbEquivalent());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 25);
                changeValues.put("new_value", newEntry.getNicotineAmount());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasExercise()) {
                changeValues.put("changed_data", 26);
                changeValues.put("new_value", newEntry.getMostIntenseExercise());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasMenstruationOrMood()) {
                changeValues.put("changed_data", 20);
                changeValues.put("new_value", newEntry.getMenstruationName());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 21);
                changeValues.put("new_value", newEntry.getMood());
                resolver.insert(changesUri, changeValues);
            }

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

            if (newEntry.hasActivityData()) {
                changeValues.put("changed_data", 27);
                changeValues.put("new_value", newEntry.getCaloriesBurnt());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 28);
                changeValues.put("new_value", newEntry.getDailyStepCount());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 29);
                changeValues.put("new_value", newEntry.getAlternativeStepCount());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasBloodPressure()) {
                changeValues.put("changed_data", 33);
                changeValues.put("new_value", newEntry.getSystolicBloodPressure());
                resolver.insert(changesUri, changeValues);

                changeValues.put("changed_data", 34);
                changeValues.put("new_value", newEntry.getDiastolicBloodPressure());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasAlcohol()) {
                changeValues.put("changed_data", 23);
                changeValues.put("new_value", newEntry.getAlcoholAmount());
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasMedication()) {
                changeValues.put("changed_data", 31);
                changeValues.put("new_value",
                        Medicament.toBytes(newEntry.getMedication()));
                resolver.insert(changesUri, changeValues);
            }

            if (newEntry.hasFreeText()) {
                changeValues.put("changed_data", 32);
                changeValues.put("new_value", newEntry.getFreeText());
                resolver.insert(changesUri, changeValues);
            }

            if (newFoods != null) {
                changeValues.put("changed_data", 36);
                changeValues.put("new_value", DiaryValues.formatFoodList(newFoods));
                resolver.insert(changesUri, changeValues);
            }

            if (newBasisRateId >= 0L) {
                changeValues.put("changed_data", 38);
                changeValues.put("new_value", newBasisRateId);
                resolver.insert(changesUri, changeValues);
            }

            if (newHourlyRates != null) {
                changeValues.put("changed_data", 37);
                changeValues.put("new_value", BasisRate.serializeHourly(newHourlyRates));
                resolver.insert(changesUri, changeValues);
            }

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
        deleteChangesForEntry(context, newEntry.getTime());

        ContentResolver resolver = context.getContentResolver();

        ContentValues changeValues = new ContentValues(4);
        changeValues.put("diary_entry_time", newEntry.getTime());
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
        if (!newEntry.hasData() && newFoods == null && newBasisRateId < 0L && newRateChange <= 0
                && newHourlyRates == null && basisCmp == 3) {
            logEntryCreated(context, changeTime, oldEntry);
        } else {
            ContentResolver resolver = context.getContentResolver();

            ContentValues changeValues = new ContentValues(4);
            changeValues.put("diary_entry_time",
                    newEntry.getTime());
            changeValues.put("change_time", changeTime);

            if (oldEntry.getTime() != newEntry.getTime()) {
                changeValues.put("changed_data",
                        3);
                changeValues.put("new_value",
                        newEntry.getTime());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getTimeZoneOffset() != newEntry.getTimeZoneOffset()) {
                changeValues.put("changed_data",
                        35);
                changeValues.put("new_value", newEntry.getTimeZoneOffset());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getNote() != newEntry.getNote()) {
                changeValues.put("changed_data",
                        5);
                changeValues.put("new_value",
                        newEntry.getNoteText());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getGlucoseLevel() != newEntry.getGlucoseLevel()) {
                changeValues.put("changed_data",
                        6);
                changeValues.put("new_value",
                        newEntry.getGlucoseLevel());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBaseInsulinInitial() != newEntry.getBaseInsulinInitial()) {
                changeValues.put("changed_data",
                        7);
                changeValues.put("new_value",
                        newEntry.getBaseInsulinInitial());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBaseInsulinRate() != newEntry.getBaseInsulinRate()) {
                changeValues.put("changed_data",
                        8);
                changeValues.put("new_value",
                        newEntry.getBaseInsulinRate());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBaseInsulinUnitDuration() != newEntry.getBaseInsulinUnitDuration()) {
                changeValues.put("changed_data",
                        9);
                changeValues.put("new_value",
                        newEntry.getBaseInsulinUnitDuration());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBaseInsulinAppliedAt() != newEntry.getBaseInsulinAppliedAt()) {
                changeValues.put("changed_data",
                        10);
                changeValues.put("new_value",
                        newEntry.getBaseInsulinAppliedAt());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBaseInsulinAppliedAtTime() != newEntry.getBaseInsulinAppliedAtTime()) {
                changeValues.put("changed_data",
                        11);
                changeValues.put("new_value",
                        newEntry.getBaseInsulinAppliedAtTime());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBolusInsulinInitial() != newEntry.getBolusInsulinInitial()) {
                changeValues.put("changed_data",
                        12);
                changeValues.put("new_value",
                        newEntry.getBolusInsulinInitial());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBolusInsulinUnitDuration() != newEntry.getBolusInsulinUnitDuration()) {
                changeValues.put("changed_data",
                        13);
                changeValues.put("new_value",
                        newEntry.getBolusInsulinUnitDuration());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBolusInsulinDose() != newEntry.getBolusInsulinDose()) {
                changeValues.put("changed_data",
                        14);
                changeValues.put("new_value",
                        newEntry.getBolusInsulinDose());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBolusInsulinDoseLater() != newEntry.getBolusInsulinDoseLater()) {
                changeValues.put("changed_data",
                        15);
                changeValues.put("new_value",
                        newEntry.getBolusInsulinDoseLater());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBolusInsulinAppliedAtTime() != newEntry.getBolusInsulinAppliedAtTime()) {
                changeValues.put("changed_data",
                        16);
                changeValues.put("new_value",
                        newEntry.getBolusInsulinAppliedAtTime());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBolusInsulinApplied() != newEntry.getBolusInsulinApplied()) {
                changeValues.put("changed_data",
                        17);
                changeValues.put("new_value",
                        newEntry.getBolusInsulinApplied());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBolusInsulinAppliedLater() != newEntry.getBolusInsulinAppliedLater()) {
                changeValues.put("changed_data",
                        18);
                changeValues.put("new_value",
                        newEntry.getBolusInsulinAppliedLater());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getBolusInsulinIntervalEnd() != newEntry.getBolusInsulinIntervalEnd()) {
                changeValues.put("changed_data",
                        19);
                changeValues.put("new_value",
                        newEntry.getBolusInsulinIntervalEnd());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getCarbEquivalent() != newEntry.getCarbEquivalent()) {
                changeValues.put("changed_data",
                        24);
                changeValues.put("new_value",
                        newEntry.getCarbEquivalent());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getNicotineAmount() != newEntry.getNicotineAmount()) {
                changeValues.put("changed_data",
                        25);
                changeValues.put("new_value",
                        newEntry.getNicotineAmount());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getMostIntenseExercise() != newEntry.getMostIntenseExercise()) {
                changeValues.put("changed_data",
                        26);
                changeValues.put("new_value",
                        newEntry.getMostIntenseExercise());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getMenstruation() != newEntry.getMenstruation()) {
                changeValues.put("changed_data",
                        20);
                changeValues.put("new_value",
                        newEntry.getMenstruation().name());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getMood() != newEntry.getMood()) {
                changeValues.put("changed_data",
                        21);
                changeValues.put("new_value",
                        newEntry.getMood());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getSymptoms() == null ? newEntry.getSymptoms() != null
                    : !oldEntry.getSymptoms().equals(newEntry.getSymptoms())) {
                changeValues.put("changed_data",
                        22);
                changeValues.put("new_value",
                        Symptom.joinNames(newEntry.getSymptoms()));
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getActions() == null ? newEntry.getActions() != null
                    : !oldEntry.getActions().equals(newEntry.getActions())) {
                changeValues.put("changed_data",
                        30);
                changeValues.put("new_value",
                        Action.joinNames(newEntry.getActions()));
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getCaloriesBurnt() != newEntry.getCaloriesBurnt()) {
                changeValues.put("changed_data",
                        27);
                changeValues.put("new_value",
                        newEntry.getCaloriesBurnt());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getDailyStepCount() != newEntry.getDailyStepCount()) {
                changeValues.put("changed_data",
                        28);
                changeValues.put("new_value",
                        newEntry.getDailyStepCount());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getAlternativeStepCount() != newEntry.getAlternativeStepCount()) {
                changeValues.put("changed_data",
                        29);
                changeValues.put("new_value",
                        newEntry.getAlternativeStepCount());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getSystolicBloodPressure() != newEntry.getSystolicBloodPressure()) {
                changeValues.put("changed_data",
                        33);
                changeValues.put("new_value",
                        newEntry.getSystolicBloodPressure());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getDiastolicBloodPressure() != newEntry.getDiastolicBloodPressure()) {
                changeValues.put("changed_data",
                        34);
                changeValues.put("new_value",
                        newEntry.getDiastolicBloodPressure());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getAlcoholAmount() != newEntry.getAlcoholAmount()) {
                changeValues.put("changed_data",
                        23);
                changeValues.put("new_value",
                        newEntry.getAlcoholAmount());
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getMedication() == null ? newEntry.getMedication() != null
                    : !oldEntry.getMedication().equals(newEntry.getMedication())) {
                changeValues.put("changed_data",
                        31);
                changeValues.put("new_value",
                        Medicament.toBytes(newEntry.getMedication()));
                resolver.insert(changesUri, changeValues);
            }

            if (oldEntry.getFreeText() == null ? newEntry.getFreeText() != null
                    : !oldEntry.getFreeText().equals(newEntry.getFreeText())) {
                changeValues.put("changed_data",
                        32);
                changeValues.put("new_value",
                        newEntry.getFreeText());
                resolver.insert(changesUri, changeValues);
            }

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

            if ((basisCmp & 1) == 1) {
                if (oldBasisRateId != newBasisRateId) {
                    changeValues.put("changed_data",
                            38);
                    changeValues.put("new_value",
                            newBasisRateId < 0L ? null : newBasisRateId);
                    resolver.insert(changesUri, changeValues);
                }

                if (!Arrays.equals(oldHourlyRates, newHourlyRates)) {
                    changeValues.put("changed_data",
                            37);
                    changeValues.put("new_value",
                            BasisRate.serializeHourly(newHourlyRates));
                    resolver.insert(changesUri, changeValues);
                }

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
        resolver.delete(changesUri, "change_time<=?", new String[]{Long.toString(time)});
    }

    /**
     * Delete all change logs regarding a certain entry.
     * @param context this is used to get a content provider.
     * @param entryTime the time of the diary entry whose logs should be deleted.
     */
    public static void deleteChangesForEntry(@NonNull Context context, long entryTime) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(changesUri, "diary_entry_time=?",
                new String[]{Long.toString(entryTime)});
    }

}
