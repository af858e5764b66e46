package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.Meal;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.LongArraySet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Background task that (if enabled) synchronizes the diary of this app with
 * the diary of the Nutrator app.
 */
public class NutratorSyncTask extends AsyncTask<Context, Integer, SyncResult2> {

    private Context context;

    @Override
    protected SyncResult2 doInBackground(Context... contexts) {
        Context context = contexts[0];
        this.context = context;

        // Determine which Nutrator version to synchronize with
        boolean free = SettingsActivity.isNutratorFreeInstalled2(context);
        String nutratorPackageName;
        if (SettingsActivity.isNutratorProInstalled(context)) {
            nutratorPackageName = "com.example.nutrator.pro";
        } else if (free) {
            nutratorPackageName = "com.example.nutrator.free";
        } else {
            nutratorPackageName = null;
        }
        if (nutratorPackageName == null) {
            return new SyncResult2(-1, 0);
        }
        long syncStartTime = System.currentTimeMillis();
        return synchronizeIfEnabled(context, nutratorPackageName,
                Settings.getLastSyncTime(context), syncStartTime);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null) {
            long lastSyncTime = Settings.getLastSyncTime(context);
            long now = System.currentTimeMillis();
            if (lastSyncTime < 0) {
                Toast.makeText(
                        context, R.string.toast_database_synchronize_first_time,
                        Toast.LENGTH_SHORT).show();
            } else if (now - lastSyncTime > 1000 * 60 * 60 * 24 * 7) {
                Toast.makeText(
                        context,
                        R.string.toast_database_synchronize_after_a_while,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPostExecute(SyncResult2 result) {
        super.onPostExecute(result);
        if (context == null) {
            return;
        }
        // Show feedback toast
        if (result.resultCode == -1) {
            if (result.messageResId > 0) {
                Toast.makeText(context, result.messageResId, Toast.LENGTH_SHORT).show();
            }
        } else if (result.resultCode > 0) {
            int affectedEntries = result.resultCode;
            Resources resources = context.getResources();
            Toast.makeText(
                    context,
                    resources.getQuantityString(R.plurals.toast_database_synchronized,
                            affectedEntries, affectedEntries), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Synchronizes this app's data with the Nutrator app's data if
     * synchronization is enabled. This writes the last synchronization time
     * when finished (only if an actual synchronization is performed).
     *
     * @param lastSyncTime
     *     The synchronization will only touch entries that were modified after
     *     this time stamp (time of last synchronization or -1 if there was no
     *     synchronization before).
     * @param syncStartTime
     *     Stored as the last synchronization time when finished.
     * @return The SyncResult indicates whether there were changes and
     *     synchronization failed or was successful.
     */
    public static SyncResult2 synchronizeIfEnabled(@NonNull Context context, @NonNull String nutratorPackageName, long lastSyncTime, long syncStartTime) {
        if (Settings.isSyncEnabled(context)) {
            ConflictResolution2 strategy = Settings.getMergeStrategy(context);
            return synchronizeEntries(context, nutratorPackageName, strategy, lastSyncTime, syncStartTime);
        } else {
            return new SyncResult2(-2, 0);
        }
    }

    /**
     * Synchronizes this app's data with the Nutrator app's data using the
     * given merge strategy and returns the result.
     */
    private static SyncResult2 synchronizeEntries(@NonNull Context context,
                                                 @NonNull String packageName,
                                                 @NonNull ConflictResolution2 mergeStrategy,
                                                 long lastSyncTime, long syncStartTime) {
        DataProvider diabetesCoachDataProvider = new DataProvider(context);
        ContentResolver resolver = context.getContentResolver();
        String selection = (lastSyncTime == -1) ? null
                : "(strftime('%s',last_modified)*1000)>=(?*1)";
        String[] selectionArgs = (lastSyncTime == -1) ? null
                : new String[]{ Long.toString(lastSyncTime) };
        Cursor liteDiary;
        try {
            Uri diaryEntryUri = Uri.parse("content://" + packageName +
                    ".diary_provider" + "/diary");
            liteDiary = resolver.query(diaryEntryUri, DiaryQueries.DIARY_PROJECTION, selection,
                    selectionArgs, BaseColumns._ID + " ASC");

        } catch (IllegalArgumentException e) {
            Log.e("NutratorSync", "synchronizeWithNutrator() Error: " + e.getMessage());
            return new SyncResult2(-1, R.string.toast_copy_data_from_nutrator_failed);

        } catch (SecurityException e) {
            Log.e("NutratorSync",
                    "synchronizeWithNutrator() Cannot access Nutrator content provider: "
                    + e.getMessage());
            // Permission denied by the other app
            return new SyncResult2(-1, R.string.toast_copy_data_from_nutrator_failed);
        }
        if (liteDiary == null) {
            // Nutrator provider not available: Notify user about error
            return new SyncResult2(-1, R.string.toast_copy_data_from_nutrator_failed);
        }
        // Also copy food data
        Uri diaryFoodsUri = Uri.parse("content://" + packageName +
                ".diary_provider" + "/diary_foods");

        int entriesUpdated = 0;
        int entriesAdded = 0;
        int entriesPushed = 0;
        int entriesDeleted = 0;

        LongArraySet syncedEntries = new LongArraySet();

        if (mergeStrategy != ConflictResolution2.OVERWRITE_OWN_ENTRIES) {
            // Delete the Nutrator entries of DiabetesCoach entries without own data
            Cursor newDiabetesCoachEntries;
            try {
                StringBuilder diabetesWearableSelection = new StringBuilder();
                if (selection != null) {
                    diabetesWearableSelection.append(selection);
                    diabetesWearableSelection.append(" AND ");
                }
                diabetesWearableSelection.append("carbohydrates_high_gi")
                        .append(" IS NULL AND ").append("carbohydrates_medium_gi")
                        .append(" IS NULL AND ").append("carbohydrates_low_gi")
                        .append(" IS NULL AND ").append("weight")
                        .append(" IS NULL AND ").append("comment")
                        .append(" IS NULL AND ").append("sports")
                        .append(" IS NULL AND ").append("sports_duration")
                        .append(" IS NULL");
                newDiabetesCoachEntries = resolver.query(Diary.CONTENT_URI,
                        Diary.allColumns,
                        diabetesWearableSelection.toString(), selectionArgs,
                        BaseColumns._ID + " ASC");
            } catch (Exception e) {
                Log.e("NutratorSync", "Exception while trying to get DiabetesCoach entries: "
                        + e.getMessage());
                return new SyncResult2(-1, -1);
            }
            if (newDiabetesCoachEntries != null) {
                while (newDiabetesCoachEntries.moveToNext()) {
                    if (deleteNutratorEntry(context, packageName,
                            newDiabetesCoachEntries.getLong(1))) entriesDeleted++;
                }
                newDiabetesCoachEntries.close();
            }
        }

        // Copy all entries from the Nutrator database to the DiabetesCoach database
        while (liteDiary.moveToNext()) {
            long nutratorId = liteDiary.getLong(0);
            long time = liteDiary.getLong(1);
            long created = liteDiary.getLong(2);
            int highGi = liteDiary.isNull(5)
                    ? 0 : liteDiary.getInt(5);
            int mediumGi = liteDiary.isNull(6)
                    ? 0 : liteDiary.getInt(6);
            int lowGi = liteDiary.isNull(7)
                    ? 0 : liteDiary.getInt(7);
            SportType exercise;
            try {
                exercise = liteDiary.isNull(11) ? null
                        : SportType.valueOf(liteDiary.getString(11));
            } catch (IllegalArgumentException e) {
                Log.e("NutratorSync", "read() Invalid Sports name \""
                        + liteDiary.getString(11) + "\"");
                exercise = null;
            }
            Integer exerciseDuration = (exercise == null || liteDiary.isNull(12))
                    ? null : liteDiary.getInt(12);
            Float weight = liteDiary.isNull(13)
                    ? null : liteDiary.getFloat(13);
            String comment = liteDiary.isNull(14)
                    ? null : liteDiary.getString(14);
            Cursor fullEntry;
            if (nutratorId < 0) {
                fullEntry = null;
            } else {
                fullEntry = context.getContentResolver().query(
                        ContentUris.withAppendedId(diaryFoodsUri, nutratorId),
                        DiaryFoodContract.BASIC_COLUMNS, null, null,
                        BaseColumns._ID + " ASC");
            }
            List<FoodAmount> foodAmounts;
            if (fullEntry == null || fullEntry.getCount() <= 0) {
                foodAmounts = null;
                if (fullEntry != null) {
                    fullEntry.close();
                }
            } else {
                foodAmounts = new ArrayList<>(fullEntry.getCount());
                while (fullEntry.moveToNext()) {
                    long foodId = fullEntry.getLong(0);
                    int grams = fullEntry.getInt(2);
                    // an even share of the entry's carbs, low GI first: saveWithFoods sums them back up
                    foodAmounts.add(new FoodAmount(foodId, grams, (float) lowGi / fullEntry.getCount(),
                            (float) mediumGi / fullEntry.getCount(), (float) highGi / fullEntry.getCount(), 0f, 0f, 0f, 0f));
                }
                fullEntry.close();
            }

            syncedEntries.add(time);
            DiaryEntry entry = Diary.findEntryByTime(context, time);
            List<FoodAmount> entryFoods = (entry == null) ? null : entry.getFoodAmounts(context);
            // Check update strategy if entry exists
            if (entry == null) {
                entry = new DiaryEntry(new Date(time));
                entry.setCarbsHighGi(highGi > 0 ? highGi : null);
                entry.setCarbsMediumGi((mediumGi > 0 || (foodAmounts != null && !foodAmounts.isEmpty()))
                        ? mediumGi : null);
                entry.setCarbsLowGi(lowGi > 0 ? lowGi : null);
                entry.setSports(exercise);
                entry.setSportsDuration(exerciseDuration);
                entry.setWeight(weight);
                entry.setComment(comment);
                entry.saveWithFoods(context, foodAmounts, 1, diabetesCoachDataProvider);
                entriesAdded++;
            } else {
                switch (mergeStrategy) {
                    case MERGE_ENTRIES:
                        if (entry.getCreatedTime() > created) {
                            updateNutratorEntry2(context, packageName, nutratorId, entry, entryFoods);
                            entriesUpdated++;
                        } else if (entry.getCreatedTime() < created) {
                            if (entryFoods != null || foodAmounts != null) {
                                entry.setCarbsHighGi((highGi > 0) ? highGi : null);
                                // mediumGi is kept whenever foods were entered
                                entry.setCarbsMediumGi((mediumGi > 0
                                        || (foodAmounts != null && !foodAmounts.isEmpty()))
                                        ? mediumGi : null);
                                entry.setCarbsLowGi((lowGi > 0) ? lowGi : null);
                                entryFoods = foodAmounts;
                            }
                            entry.setSports(exercise);
                            entry.setSportsDuration(exerciseDuration);
                            entry.setComment(comment);
                            entry.setWeight(weight);
                            entry.saveWithFoods(context, entryFoods, 1, diabetesCoachDataProvider);
                            entriesUpdated++;
                        } // Else: Same modification time, nothing to do
                        break;
                    case OVERWRITE_EXTERNAL_ENTRIES:
                        updateNutratorEntry2(context, packageName, nutratorId, entry, entryFoods);
                        entriesUpdated++;
                        break;
                    case OVERWRITE_OWN_ENTRIES:
                        if (entryFoods != null || foodAmounts != null) {
                            entry.setCarbsHighGi(highGi > 0 ? highGi : null);
                            // mediumGi is kept whenever foods were entered
                            entry.setCarbsMediumGi((mediumGi > 0
                                    || (foodAmounts != null && !foodAmounts.isEmpty()))
                                    ? mediumGi : null);
                            entry.setCarbsLowGi(lowGi > 0 ? lowGi : null);
                            entryFoods = foodAmounts;
                        }
                        entry.setSports(exercise);
                        entry.setSportsDuration(exerciseDuration);
                        entry.setComment(comment);
                        entry.setWeight(weight);
                        entry.saveWithFoods(context, entryFoods, 1, diabetesCoachDataProvider);
                        entriesUpdated++;
                        break;
                    case DO_NOTHING_ON_CONFLICT:
                    case UNDECIDED:
                        // Do nothing on merge conflicts
                        break;
                    default:
                        Log.e("NutratorSync",
                                "synchronizeWithNutrator() Unexpected merge strategy: "
                                        + mergeStrategy);
                        break;
                }
            }
        }
        liteDiary.close();

        // Add the remaining entries from this app to Nutrator
        Cursor modifiedDiabetesCoachEntries;
        try {
            StringBuilder diabetesWearableSelection = new StringBuilder();
            if (selection != null) {
                diabetesWearableSelection.append(selection);
                diabetesWearableSelection.append(" AND ");
            }
            diabetesWearableSelection.append("(").append("carbohydrates_high_gi")
                    .append(" NOT NULL OR ").append("carbohydrates_medium_gi")
                    .append(" NOT NULL OR ").append("carbohydrates_low_gi")
                    .append(" NOT NULL OR ").append("weight")
                    .append(" NOT NULL OR ").append("comment")
                    .append(" NOT NULL OR ").append("sports")
                    .append(" NOT NULL OR ").append("sports_duration")
                    .append(" NOT NULL)");
            modifiedDiabetesCoachEntries = resolver.query(
                    Diary.CONTENT_URI, Diary.allColumns,
                    diabetesWearableSelection.toString(), selectionArgs,
                    BaseColumns._ID + " ASC");
        } catch (Exception e) {
            Log.e("NutratorSync", "Exception while trying to get DiabetesCoach entries: "
                    + e.getMessage());
            return new SyncResult2(-1, -1);
        }
        if (modifiedDiabetesCoachEntries != null) {
            while (modifiedDiabetesCoachEntries.moveToNext()) {
                long id = modifiedDiabetesCoachEntries.getLong(1);
                if (syncedEntries.contains(id)) {
                    // Skip entries already synchronized above
                    continue;
                }
                DiaryEntry entry = DiaryEntry.fromCursor2(modifiedDiabetesCoachEntries);
                // Entry is ready to be copied
                addNutratorEntry2(context, packageName, entry,
                        entry.getFoodAmounts(context));
                entriesPushed++;
            }
            modifiedDiabetesCoachEntries.close();
        }

        // Update last synchronization time stamp for next synchronization
        Settings.getInstance2(context).setLastSyncTime(syncStartTime);

        return new SyncResult2(entriesAdded + entriesUpdated + entriesPushed, -1);
    }

    private static void updateNutratorEntry2(@NonNull Context context, @NonNull String packageName,
                                             long id, @NonNull DiaryEntry entry,
                                             @Nullable List<FoodAmount> foodAmounts) {
        if (id < 0) {
            Log.e("NutratorSync", "updateNutratorEntry() Invalid Nutrator entry ID: " + id);
            return;
        }
        Uri entryUri = Uri.parse("content://" + packageName +
                ".diary_provider" + "/diary/" + id);

        // Values to be stored in the Nutrator database
        ContentValues values = buildContentValues(context, entry, foodAmounts);
        try {
            context.getContentResolver().update(entryUri, values, null, null);

        } catch (Exception e) {
            Log.e("NutratorSync", "addNutratorEntry() Cannot access Nutrator diary provider: "
                    + e.getMessage());
            return;
        }
        writeFoodList2(context, packageName, id, foodAmounts);
    }

    @Nullable
    private static Uri addNutratorEntry2(@NonNull Context context, @NonNull String packageName,
                                         @NonNull DiaryEntry entry,
                                         @Nullable List<FoodAmount> foodAmounts) {
        Uri entryUri = null;
        ContentValues values = buildContentValues(context, entry, foodAmounts);
        if (values != null) {
            ContentResolver resolver = context.getContentResolver();

            Uri entriesUri = Uri.parse("content://" + packageName +
                    ".diary_provider" + "/diary");
            try {
                entryUri = resolver.insert(entriesUri, values);

            } catch (Exception e) {
                Log.e("NutratorSync", "addNutratorEntry() Cannot access Nutrator diary provider: "
                        + e.getMessage());
                return entryUri;
            }
            long id = ContentUris.parseId(entryUri);
            writeFoodList2(context, packageName, id, foodAmounts);
        }
        return entryUri;
    }

    private static boolean deleteNutratorEntry(@NonNull Context context,
                                               @NonNull String packageName, long id) {
        boolean success = true;
        ContentResolver resolver = context.getContentResolver();

        Uri entriesUri = Uri.parse("content://" + packageName +
                ".diary_provider" + "/diary");
        try {
            int entriesDeleted = resolver.delete(entriesUri,
                    "time=?", new String[]{ Long.toString(id) });
            success = entriesDeleted > 0;

        } catch (Exception e) {
            Log.e("NutratorSync", "addNutratorEntry() Cannot access Nutrator diary provider: "
                    + e.getMessage());
            return false;
        }
        return success;
    }

    private static void writeFoodList2(@NonNull Context context, @NonNull String packageName,
                                       long id, @Nullable List<FoodAmount> foodAmounts) {
        ContentResolver resolver = context.getContentResolver();
        Uri diaryFoodsUri = Uri.parse("content://" + packageName +
                ".diary_provider" + "/diary_foods");
        try {
            resolver.delete(ContentUris.withAppendedId(diaryFoodsUri, id), null, null);

        } catch (Exception e) {
            Log.e("NutratorSync", "addNutratorEntry() Cannot access Nutrator food provider: "
                    + e.getMessage());
            return;
        }
        // Copy all food amounts
        if (foodAmounts != null && !foodAmounts.isEmpty()) {
            ContentValues foodValues = new ContentValues(3);
            foodValues.put("diary_entry_id", id);
            for (FoodAmount foodAmount : foodAmounts) {
                if (foodAmount.getFoodId() < 0) {
                    Log.e("FoodAmount", "writeFoodList() No food ID");
                    continue;
                }
                foodValues.put("food_id", Long.valueOf(foodAmount.getFoodId()));
                foodValues.put("amount", Double.valueOf(foodAmount.getGrams()));
                try {
                    resolver.insert(diaryFoodsUri, foodValues);

                } catch (Exception e) {
                    Log.e("NutratorSync",
                            "addNutratorEntry() Cannot access Nutrator food provider: "
                                    + e.getMessage());
                }
            }
        }
    }

    @Nullable
    private static ContentValues buildContentValues(@NonNull Context context,
                                                    @NonNull DiaryEntry entry,
                                                 @Nullable List<FoodAmount> foodAmounts) {
        ContentValues values = new ContentValues(foodAmounts == null
                ? 2 : 9);
        if (foodAmounts != null) {
            FoodUris database = Settings.getInstance2(context).getFoodDatabase();
            Meal meal = new Meal(context, foodAmounts, database);
            values.put("energy", meal.getEnergy());
            values.put("carbohydrates_high_gi", meal.getServingC());
            values.put("carbohydrates_medium_gi", meal.getServingB());
            values.put("carbohydrates_low_gi", meal.getServingA());
            values.put("fat", meal.getFat());
            values.put("protein", meal.getProtein());
            values.put("fiber", meal.getFiber());
        } else if (!entry.hasSports() && !entry.hasWeight() && entry.getComment() == null) {
            return null;
        }
        values.put("time", entry.getTimeMillis());
        values.put("sports", entry.getSports() == null ? null
                : entry.getSports().name());
        values.put("sports_duration", entry.getSportsDuration());
        values.put("weight", entry.getWeight());
        values.put("comment", entry.getComment());
        return values;
    }

    /**
     * Clears the stored last synchronization time unless
     * {@code keepLastUpdateTime} is set. The other flags are not used.
     */
    public static void clearSyncState(@NonNull Context context, boolean keepLastUpdateTime,
                                      boolean resetMergeStrategy, boolean clearFoodHistory) {
        if (!keepLastUpdateTime) {
            Settings.getInstance2(context).clearLastSyncTime();
        }
    }
}
