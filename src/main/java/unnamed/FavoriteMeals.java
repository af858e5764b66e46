/*
 * Reads, matches and writes favorite meals stored through the diary content provider, one row per
 * favorite_meal_id, food_id and amount. Reads go through FavoriteMealCache, which fills itself
 * from queryFavoriteMeals, and the write paths clear that cache after changing rows so the next
 * read queries again. findFavoriteMeal and saveFavoriteMeal match candidate ingredients against
 * cached meals with isSimilarTo, and saveFavoriteMeal hands changed content to updateFavoriteMeal.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.food.Meal;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.FavoriteMeal;
import com.bralatia.diabetescoach.Settings;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FavoriteMeals {

    /**
     * Column order matters: the readers below use index 0 for food_id, 1 for favorite_meal_id and
     * 2 for amount.
     */
    public static final String[] projection = { "food_id",
            "favorite_meal_id", "amount" };
    public static final String[] idProjection = { "favorite_meal_id" };
    public static final String[] maxIdProjection = { "MAX(favorite_meal_id)" };

    public static final Uri contentUri = Uri.parse("content://com.example.diabetescoach.free.diary_provider/favorite_meals");

    /**
     * With forceReload the cache is replaced by a fresh query; otherwise the cached map is
     * returned, queried only if absent. Null when no favorites are stored.
     */
    @Nullable
    public static HashMap<Long, FavoriteMeal> getFavoriteMeals (@NonNull Context context, boolean forceReload) {
        return forceReload? FavoriteMealCache.reloadFavoriteMeals (context):
                FavoriteMealCache.getCachedFavoriteMeals (context);
    }

    public static void clearCache () {
        FavoriteMealCache.invalidate ();
    }

    /**
     * Linear scan returning the index of the first entry whose isSimilarTo accepts meal, or -1 if
     * none does.
     */
    public static int indexOfMeal (@NonNull Context context, @NonNull List<FavoriteMeal> fmlist, @NonNull FavoriteMeal meal) {
        int index = -1;
        for  (int n = 0, size = fmlist.size (); n < size; ++n) {
            FavoriteMeal fm = fmlist.get (n);
            if (fm.isSimilarTo (meal)) {
                index = n;
                break;
            }
        }
        return index;
    }

    /**
     * Builds a list from the sources selected in the mask: bit 1 adds stored favorites, bit 4
     * diary meals that recur, bit 8 diary meals from a second query. Each FavoriteMeal is tagged
     * with the bit that produced it, and nothing removes a meal that appears under more than one
     * source.
     */
    public static List<FavoriteMeal> getMeals (@NonNull Context context, boolean forceReload, int sources) {
        List<FavoriteMeal> result = new ArrayList<> (5);
        FoodUris foodUris = Settings.getInstance (context).getFoodDatabase ();

        /* Stored favorite meals */
        if ((sources & 1) == 1) {
            HashMap<Long, FavoriteMeal> favoriteMeals = getFavoriteMeals (context, forceReload);
            if (favoriteMeals != null) {
                for (FavoriteMeal favoriteMeal: favoriteMeals.values ()) {
                    result.add (favoriteMeal);
                }
            }
        }
        /* Meals eaten repeatedly */
        if ((sources & 4) == 4) {
            List<Meal> mealList = Meal.loadMeals (context, 30, -1, true, DiaryProvider.baseUri, foodUris);
            if (mealList != null) {
                // Keeps a meal with at least 3 similar occurrences, itself included, or one whose
                // group exceeds a third of the loaded list.
                for (Meal o : filterFrequentMeals (mealList, 3, 0.333333f)) {
                    result.add (new FavoriteMeal (o, 4));
                }
            }
        }
        /* Meals from the log */
        if ((sources & 8) == 8) {
            List<Meal> mealList = Meal.loadMeals (context, 7, 3, true, DiaryProvider.baseUri, foodUris);
            if (mealList != null) {
                for (Meal o : mealList) {
                    result.add (new FavoriteMeal (o, 8));
                }
            }
        }
        return result;
    }

    /**
     * Groups meals by similarity to the first unused meal of each group and returns that
     * representative when the group is large enough. Similar meals are marked used so they join no
     * other group, and similarity is checked only against meal n, not chained. Example with 10
     * meals, A three times and B twice, minOccurrence 3, minFrequency 0.333: A reaches repetition
     * 3 and is added once; B reaches 2, and 2/10 = 0.2 is not above 0.333, so B is dropped.
     */
    @NonNull
    public static List<Meal> filterFrequentMeals (@NonNull List<Meal> mealList, int minOccurrence, float minFrequency) {
        int n = 0, size = mealList.size ();
        List<Meal> frequentMeals = new ArrayList<> (size);
        IntSet used = new IntAVLTreeSet ();
        while (n < size) {
            if (! used.contains (n)) {
                Meal meal = mealList.get (n);
                boolean added = false;
                // With minOccurrence 1 every group representative qualifies up front, including
                // meals with no similar partner.
                if (minOccurrence == 1) {
                    frequentMeals.add (meal);
                    added = true;
                }
                int repetition = 1;
                for (int n2 = 0; n2 < size; ++n2) {
                    if (n != n2 && ! used.contains (n2)) {
                        Meal o2 = mealList.get (n2);
                        if (FavoriteMeal.areSimilar (meal, o2)) {
                            ++ repetition;
                            used.add (n);
                            used.add (n2);
                            if (! added) {
                                // The frequency test divides by the whole list size, so with
                                // minFrequency 0 only the occurrence count decides.
                                if ((repetition >= minOccurrence ||
                                        (minFrequency > 0f && ((float) repetition / (float) size) > minFrequency))) {
                                    frequentMeals.add (meal);
                                    added = true;
                                }
                            }
                        }
                    }
                }
            }
            ++n;
        }
        return frequentMeals;
    }

    /**
     * Loads every stored favorite, grouping rows by favorite_meal_id; the sort keeps each meal's
     * ingredients in food_id order with larger amounts first. Returns null when the provider gives
     * no cursor or no rows, a result FavoriteMealCache does not keep.
     */
    @Nullable
    static HashMap<Long, FavoriteMeal> queryFavoriteMeals (@NonNull Context context) {

        /* Query all favorite meals */
        final Cursor cursor = context.getContentResolver ().query (contentUri, projection,
                null, null,
                "favorite_meal_id ASC, food_id ASC, amount DESC");
        if (cursor != null) {
            if (cursor.getCount () == 0) {
                cursor.close ();
            } else {
                FoodUris foodUris = Settings.getInstance (context).getFoodDatabase ();
                /* Read the list of meal ingredients */
                HashMap<Long, List<FoodAmount>> rawMeals = new HashMap<> (cursor.getCount ());
                long meal_id;
                long food_id;
                double amount;
                List<FoodAmount> mealIngredients;
                while (cursor.moveToNext ()) {
                    meal_id = cursor.getLong (1);
                    food_id = cursor.getLong (0);
                    amount = cursor.getDouble (2);
                    // The first row of a meal id creates its ingredient list; later rows append to
                    // it.
                    mealIngredients = rawMeals.get (meal_id);
                    if (mealIngredients == null) {
                        mealIngredients = new ArrayList<> (5);
                        rawMeals.put (meal_id, mealIngredients);
                    }
                    // Each row loads its full food data from the food database chosen in Settings,
                    // one lookup per ingredient.
                    mealIngredients.add (new FoodAmount (FullFoodData.loadById (context, food_id, foodUris), amount));
                }
                cursor.close ();

                /* Build favorite meals */
                HashMap<Long, FavoriteMeal> meals = new HashMap<> (cursor.getCount ());
                Meal meal;
                String favoriteMealName;
                for (Map.Entry<Long, List<FoodAmount>> entry : rawMeals.entrySet ()) {
                    mealIngredients = entry.getValue ();
                    meal = new Meal (context, mealIngredients, foodUris);
                    // Each meal's name costs a separate provider query; a meal without a name row
                    // gets null.
                    favoriteMealName = FavoriteMealNames.getFavoriteMealName (context, entry.getKey ());
                    meals.put (entry.getKey (), new FavoriteMeal (meal, 1, favoriteMealName));
                }
                return meals;
            }
        }
        return null;
    }

    /**
     * Loads one favorite's ingredients straight from the provider, bypassing the cache; returns
     * null when there is no cursor or the id has no rows.
     */
    @Nullable
    public static FavoriteMeal getFavoriteMeal (@NonNull Context context, long mealId) {

        /* Query the ingredients of one favorite meal */
        final Cursor cursor = context.getContentResolver ().query (contentUri, projection,
                "favorite_meal_id=?", new String [] { Long.toString (mealId) },
                "favorite_meal_id ASC, food_id ASC, amount DESC");
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount () == 0) {
            cursor.close ();
            return null;
        }

        FoodUris foodUris = Settings.getInstance (context).getFoodDatabase ();

        /* Read meal ingredients */
        List<FoodAmount> mealIngredients = new ArrayList<> (cursor.getCount ());
        long food_id;
        double amount;
        while (cursor.moveToNext ()) {
            food_id = cursor.getLong (0);
            amount = cursor.getDouble (2);
            mealIngredients.add (new FoodAmount (FullFoodData.loadById (context, food_id, foodUris), amount));
        }
        cursor.close ();

        final Meal meal = new Meal (context, mealIngredients, foodUris);
        // The name is found by matching the loaded ingredients against the cached favorites rather
        // than by mealId, so it is null when no cached meal is similar.
        return new FavoriteMeal (meal, 1,
                FavoriteMealNames.getNameForFoods (context, mealIngredients));
    }

    public static long findFavoriteMealId (@NonNull Context context, @Nullable List<FoodAmount> mealContent) {
        final FavoriteMealIdHolder holder = new FavoriteMealIdHolder ();
        return findFavoriteMeal (context, mealContent, holder)? holder.getMealId () : -1l;
    }

    /**
     * Wraps mealContent as a FavoriteMeal and compares it with each cached favorite; a match puts
     * its key in the holder and returns true, otherwise the holder is reset to -1. With several
     * similar favorites, the first reached in HashMap order wins.
     */
    public static boolean findFavoriteMeal (@NonNull Context context, @Nullable List<FoodAmount> mealContent, @Nullable FavoriteMealIdHolder holder) {
        FoodUris foodUris = Settings.getInstance (context).getFoodDatabase ();

        /* Checks whether a similar meal already exists */
        Meal meal = new Meal (context, mealContent, foodUris);
        FavoriteMeal favoriteMeal = new FavoriteMeal (meal, 1);
        ContentResolver contentResolver = context.getContentResolver ();
        HashMap<Long, FavoriteMeal> favoriteMeals = getFavoriteMeals (context, false);
        if (favoriteMeals != null && ! favoriteMeals.isEmpty ()) {
            for (Map.Entry<Long, FavoriteMeal> fmEntry : favoriteMeals.entrySet ()) {
                if (fmEntry.getValue ().isSimilarTo (favoriteMeal)) {
                    if (holder != null) {
                        holder.setMealId (fmEntry.getKey ());
                    }
                    return true;
                }
            }
        }
        if (holder != null) {
            holder.setMealId (-1);
        }
        return false;
    }

    /**
     * Empty content returns false. A similar cached favorite with saveChanges set returns false,
     * after passing old and new amounts to updateFavoriteMeal unless the meals are equal; without
     * saveChanges its name row is deleted and true is returned. With no similar favorite,
     * saveChanges false returns false, otherwise the ingredients are bulk inserted and true is
     * returned whatever the insert count.
     */
    public static boolean saveFavoriteMeal (@NonNull Context context, @NonNull List<FoodAmount> mealContent, boolean saveChanges, @Nullable FavoriteMealIdHolder idHolder) {
        // Empty meals can't be saved
        if (mealContent.isEmpty()) {
            return false;
        }

        FoodUris foodUris = Settings.getInstance (context).getFoodDatabase ();
        Meal meal = new Meal (context, mealContent, foodUris);
        FavoriteMeal favoriteMeal = new FavoriteMeal (meal, 1);
        ContentResolver contentResolver = context.getContentResolver ();
        HashMap<Long, FavoriteMeal> favoriteMeals = getFavoriteMeals (context, false);
        if (favoriteMeals != null && ! favoriteMeals.isEmpty ()) {
            for (Map.Entry<Long, FavoriteMeal> fmEntry : favoriteMeals.entrySet ()) {
                if (fmEntry.getValue ().isSimilarTo (favoriteMeal)) {
                    Long mealId = fmEntry.getKey ();
                    if (mealId != null) {
                        if (idHolder != null) {
                            idHolder.setMealId (mealId);
                        }
                        /* Re-creates the meal */
                        if (saveChanges) {
                            if (fmEntry.getValue ().equals (favoriteMeal)) {
                                /* No changes */
                                return false;
                            }
                            updateFavoriteMeal (context, mealId, fmEntry.getValue ().getAmounts (), favoriteMeal.getAmounts ());
                            /* Clears the cache to force reloading */
                            clearCache ();
                            return false;
                        }
                        /* Removes the meal name if it exists */
                        int affectedNamesCount = contentResolver.delete (
                                ContentUris.withAppendedId (FavoriteMealNames.namesUri, mealId),
                                null, null);
                        // The cache is cleared only when a name row was actually deleted, since
                        // only then do cached names differ.
                        if (affectedNamesCount > 0) {
                            /* Clears the cache to force reloading */
                            clearCache ();
                        }
                        return true;
                    }
                }
            }
        }
        if (! saveChanges) {
            return false;
        }
        /* Nothing to remove, and changes to save: inserts elements */
        int n = 0, len = mealContent.size ();
        ContentValues[] elements = new ContentValues [len];
        for ( ; n < len; ++n) {
            FoodAmount ingredient = mealContent.get (n);
            ContentValues entry = new ContentValues (3);
            entry.put ("food_id", ingredient.getFoodId ());
            entry.put ("amount", ingredient.getGrams ());
            elements [n] = entry;
        }
        int insertCount = contentResolver.bulkInsert (contentUri, elements);
        // The cache must be cleared before findFavoriteMealId so the lookup reloads and can see
        // the new rows; with zero inserts idHolder keeps its earlier value.
        if (insertCount > 0) {
            /* Clears the cache to force reloading */
            clearCache ();
            /* Assigns the meal ID, if requested */
            if (idHolder != null) {
                idHolder.setMealId (findFavoriteMealId (context, mealContent));
            }
        }
        return true;
    }

    /**
     * Returns false when originalContent is null or empty or newContent is null; otherwise inserts
     * one row per new ingredient under mealId, clears the cache and returns true.
     */
    public static boolean updateFavoriteMeal (Context context, long mealId, @NonNull List<FoodAmount> originalContent, @Nullable List<FoodAmount> newContent) {
        if (originalContent == null || originalContent.isEmpty ()) {
            return false;
        }
        // A null newContent runs saveFavoriteMeal without saving changes, which deletes the name
        // row of a similar stored favorite if one exists.
        if (newContent == null) {
            /* Without new content, the original content is passed on without saving changes */
            saveFavoriteMeal (context, originalContent, false, null);
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver ();
        /* Inserts updated meal content */
        int n = 0, len = newContent.size ();
        ContentValues[] values = new ContentValues [len];
        for ( ; n < len; ++n) {
            FoodAmount ingredient = newContent.get (n);
            ContentValues entry = new ContentValues (3);
            entry.put ("favorite_meal_id", mealId);
            entry.put ("food_id", ingredient.getFoodId ());
            entry.put ("amount", ingredient.getGrams ());
            values [n] = entry;
        }
        contentResolver.bulkInsert (contentUri, values);
        /* Clears the cache to force reloading */
        clearCache ();
        return true;
    }
}
