/*
 * Turns a diary entry into completeness points per category, stored in a SparseIntArray where keys
 * 1 to 7 and 10 hold the categories and key 0 holds their sum. Basis rate, appointment, blood
 * sugar guess and food count come from one of three sources: the caller's values in fast mode,
 * lookups through the context when no database is given, or direct queries on the given database,
 * with each cursor closed after reading. The static helpers scale a score by the analyzers in use
 * and map a value onto a 0 to 5 ratio.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;

import java.util.List;

/**
 * Assign scores to diary entries.
 * Scores give a quick idea of how complete an entry is.
 */
public final class EntryScorer {

    /**
     * Ranges from 22 to 26: for example, both analyzers on give 22 + 3 + 1 = 26.
     */
    public static int baseScore(boolean ketAnalyzer, boolean bloodsugarAnalyzer)
    {
        int score = 22;

        score += ketAnalyzer ? 3 : 0;
        score += bloodsugarAnalyzer ? 1 : 0;

        return score;
    }

    public static int weightedScore(int score, boolean ketAnalyzer, boolean bloodsugarAnalyzer) {
        return score*baseScore(ketAnalyzer, bloodsugarAnalyzer);
    }

    /**
     * Maps current onto 0 to 5 relative to scale and clamps the result, so 3 of 6 gives 2.5 and 12
     * of 6 gives 5.
     */
    public static float clampedRatio(int current, int scale) {
        return Math.max(0f, Math.min(5f, (float) current * 5f / (float) scale));
    }

    /**
     * Non-fast mode: every extra value is looked up, through db when it is given and otherwise
     * through the context helpers.
     */
    public static SparseIntArray computeEntryStats(@NonNull Context context, @NonNull DiaryEntry entry, @Nullable SQLiteDatabase db) {
        return computeEntryStats(context, entry, false, null, -1, null, null, db);
    }

    /**
     * Fast mode: uses the supplied foods, guess, appointment and rate instead of queries, so no
     * database is needed.
     */
    public static SparseIntArray computeEntryStats(@NonNull Context context, @NonNull DiaryEntry entry, @Nullable final List<FoodAmount> foods, int guess, @Nullable DiaryProvider.Diary.Appointment appointment, @Nullable BasisRate rate) {
        return computeEntryStats(context, entry, true, foods, guess, appointment, rate, null);
    }

    public static SparseIntArray computeEntryStats(@NonNull Context context, @NonNull DiaryEntry entry, boolean fastMode, @Nullable final List<FoodAmount> foods, int guess, @Nullable DiaryProvider.Diary.Appointment appointment, @Nullable BasisRate rate, @Nullable SQLiteDatabase db) {
        SparseIntArray stats = new SparseIntArray(8);

        // Up to 4 points: 1 for having a reading, 2 more for a good level or 1 more for too low or
        // too high, and 1 for a measure tag; any other level adds nothing because the switch has
        // no default.
        int bloodsugar = 0;
        if (entry.hasBloodSugar()) {
            bloodsugar = 1;
            final BloodsugarLevel level = new DataProvider(context).getKetoneRules().getLevel(entry.getBloodSugar());
            switch (level) {
                case GOOD_VERY_LOW:
                case GOOD_LOW:
                case GOOD:
                    bloodsugar += 2;
                    break;
                case TOO_LOW:
                case TOO_HIGH:
                    bloodsugar++;
            }
            if (entry.hasMeasureTag()) bloodsugar++;
        }

        int vitals = 0;
        if (entry.hasBloodPressure()) vitals++;
        if (entry.hasPulse()) vitals++;
        if (entry.hasWeight()) vitals++;
        if (entry.hasMedications()) vitals++;

        int sports = 0;
        if (entry.hasSports()) sports+= 3;

        int insulin = 0;
        if (entry.hasPumpInsulin()) insulin++;
        if (entry.hasCorrectionInsulin()) insulin++;
        if (entry.hasBasal()) insulin+=3;

        // Ketones give 2, a pump temp rate gives 3 and a basis rate gives 6, so keto reaches at
        // most 11.
        int keto = 0;
        if (entry.hasKetones()) keto+=2;
        if (entry.hasPumpTempRate()) keto+=3;

        boolean hasBasisRate;
        if (fastMode) {
            hasBasisRate = rate != null;
        } else if (db == null) {
            hasBasisRate = BasisRate.exists(context, entry.getRowId());
        } else {
            // Only existence matters, so the query is limited to one row.
            Cursor c = db.query("basis_rate", BasisRate.columns, "diary_entry_id=?", new
                    String[]{Long.toString(entry.getRowId())}, null, null, "basis_rate._id ASC", "1");
            if (c != null) {
                hasBasisRate = c.getCount() > 0;
                c.close();
            } else {
                hasBasisRate = false;
            }
        }

        if (hasBasisRate) {
            keto+=6;
        }

        // Each recorded action and each symptom is worth one note point, an appointment is worth 4
        // and a non-empty comment 1.
        int notes = 0;
        if (entry.hasActions()) notes += 1 * entry.getActions().size();

        boolean hasFutureEntries;
        if (fastMode) {
            hasFutureEntries = appointment != null;
        } else if (db == null) {
            hasFutureEntries = entry.isAppointmentScheduled(context);
        } else {
            Cursor c = db.query("appointments", DiaryProvider.Diary.Appointment.appointmentColumns, null, null, null, null, null);
            if (c != null) {
                hasFutureEntries = c.getCount() > 0;
                c.close();
            } else {
                hasFutureEntries = false;
            }
        }
        if (hasFutureEntries) notes += 4;
        if (!TextUtils.isEmpty(entry.getComment())) notes += 1;
        if (entry.hasSymptoms()) notes += 1 * entry.getSymptoms().size();

        final GuessResult guessResult;
        if (fastMode) {
            // A guess result is built when the guess is positive or the entry has a blood sugar
            // reading.
            if (guess > 0 || entry.hasBloodSugar()) {
                guessResult = new GuessResult(guess, entry.getBloodSugar());
            } else {
                guessResult = null;
            }
        } else if (db == null) {
            guessResult = BloodsugarGuesses.findGuess(context, entry.getRowId());
        } else {
            Cursor c = db.query(BloodsugarGuesses.joinClause, BloodsugarGuesses.joinProjection, "bloodsugar_guesses.diary_entry_id=?", new String[]{Long.toString(entry.getRowId())}, null, null, null);
            if (c == null) {
                guessResult = null;
            } else {
                if (c.moveToFirst()) {
                    // Columns 1 and 2 of the join projection are read as guess and blood sugar, in
                    // the same constructor order used in fast mode.
                    guessResult = new GuessResult(c.getInt(1), c.getInt(2));
                } else {
                    guessResult = null;
                }
                c.close();
            }
        }

        int blGuess = 0;
        if (guessResult != null) {
            // The smaller the deviation band, the more points
            switch (BloodsugarGuessMessages.deviationBand(guessResult.bloodsugar, guessResult.guess)) {
                // Cases fall through, so band 0 scores 4, 20 scores 3, 40 scores 2, 60 scores 1,
                // and any other band scores 0.
                case 0:
                    blGuess++;
                case 20:
                    blGuess++;
                case 40:
                    blGuess++;
                case 60:
                    blGuess++;
            }
        }

        int portions;

        if (fastMode) {
            portions = foods == null ? 0 : foods.size();
        } else {
            if (db == null) {
                portions = entry.getFoodCount(context);
            } else {
                Cursor c = db.query("diary_food_list", DiaryFoodContract.BASIC_COLUMNS, "diary_entry_id=?", new String[]{Long.toString(entry.getRowId())}, null, null, null);
                if (c == null) {
                    portions = 0;
                } else {
                    portions = c.getCount();
                    c.close();
                }
            }
        }

        int food = 0;
        // One point for having food plus one per portion, so 3 portions give 4; without portions,
        // any carbs still give 1.
        if (portions > 0) {
            food++;
            food += 1 * portions;
        } else if (entry.hasAnyCarbs()) {
            food++;
        }

        // Example: a good tagged reading (4), a weight (1), basal insulin (3) and a comment (1)
        // give key 0 a value of 9.
        stats.put(1, bloodsugar);
        stats.put(2, vitals);
        stats.put(3, insulin);
        stats.put(4, food);
        stats.put(5, sports);
        stats.put(6, blGuess);
        stats.put(7, keto);
        stats.put(10, notes);
        // Key 0 holds the overall score
        stats.put(0,
                bloodsugar + vitals + insulin + food + sports + blGuess+ notes + keto);

        return stats;
    }
}
