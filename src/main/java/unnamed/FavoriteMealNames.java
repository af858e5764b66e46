/*
 * Reads and changes favorite meal names, which are stored as rows keyed by meal id under a
 * provider path separate from the meal ingredients. Renaming clears the favorite meals cache
 * because cached meals carry their names.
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

import java.util.List;

public final class FavoriteMealNames {

    public static final String[] nameColumns = { "favorite_meal_id",
            "favorite_meal_name" };

    public static final Uri namesUri = Uri.parse ("content://com.example.diabetescoach.free.diary_provider/favorite_meal_names");

    public static boolean renameFavoriteMeal (@NonNull Context context, long mealId, @Nullable CharSequence mealName) {
        ContentResolver contentResolver = context.getContentResolver ();
        /* Updates the meal name */
        ContentValues values = new ContentValues (3);
        // A null name is stored as SQL NULL; update only touches an existing name row, so a meal
        // without one makes this return false.
        values.put ("favorite_meal_name", mealName == null? null : mealName.toString ());
        int updatedRowsCount = contentResolver.update (
                ContentUris.withAppendedId (namesUri, mealId),
                values, null, null);
        FavoriteMeals.clearCache ();
        return updatedRowsCount > 0;
    }

    @Nullable
    public static String getNameForFoods (@NonNull Context context, @NonNull List<FoodAmount> mealIngredients) {
        // The id comes from matching the ingredients against cached favorites; no match gives -1,
        // which returns null below without a query.
        return getFavoriteMealName (context, FavoriteMeals.findFavoriteMealId (context, mealIngredients));
    }

    @Nullable
    public static String getFavoriteMealName (@NonNull Context context, long mealId) {
        if (mealId >= 0) {
            // LIMIT 1 is appended to the sort clause to cap the result at one row; index 1 reads
            // favorite_meal_name from nameColumns.
            final Cursor cursor = context.getContentResolver ().query (
                    ContentUris.withAppendedId (namesUri, mealId),
                    nameColumns, null, null,
                    "favorite_meal_name ASC LIMIT 1");
            if (cursor != null) {
                String favoriteMealName = null;
                if (cursor.moveToFirst ()) {
                    favoriteMealName = cursor.getString (1);
                }
                cursor.close ();
                return favoriteMealName;
            }
        }
        return null;
    }
}
