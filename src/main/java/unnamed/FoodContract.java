/*
 * Supplies the column lists, food URIs and locale rules used to query food rows through a content
 * provider, plus lookups against the statistics URI from a DiaryUriProvider. The localized helpers
 * pick the German, Italian, French or default name column by comparing only the default locale's
 * language code. Each lookup runs a ContentResolver query, reads at most the first row, closes the
 * cursor on the normal path, and returns a sentinel (-1 or null) when the query throws, yields a
 * null cursor or finds no row.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Pair;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public final class FoodContract {

    public static final String[] idProjection = {"_id"};
    public static final String[] originProjection = {"data_origin_id"};

    /**
     * Each name projection pairs _id with one language's name column, so the name is always at
     * index 1 whichever variant getLocalizedNameColumns returns.
     */
    public static final String[] nameProjection = {"_id", "name"};
    public static final String[] nameDeProjection = {"_id", "name_de"};
    public static final String[] nameItProjection = {"_id", "name_it"};
    public static final String[] nameFrProjection = {"_id", "name_fr"};

    /**
     * The four food projections list the same 18 columns in the same order and differ only in
     * which name and synonyms columns they use, so a column index read from one is valid for the
     * others.
     */
    public static final String[] foodProjection = {
            "_id", "name", "synonyms", "glycemic_index", "glycemic_load",
            "carbohydrates", "is_favorite", "is_brand", "is_fluid", "fluid",
            "specific_gravity", "energy",
            "sugar", "fat", "protein",
            "fiber", "alcohol", "water"};

    public static final String[] foodDeProjection = {
            "_id", "name_de", "synonyms_de", "glycemic_index", "glycemic_load",
            "carbohydrates", "is_favorite", "is_brand", "is_fluid", "fluid",
            "specific_gravity", "energy", "sugar", "fat", "protein", "fiber",
            "alcohol", "water"};

    public static final String[] foodItProjection = {
            "_id", "name_it", "synonyms_it", "glycemic_index", "glycemic_load",
            "carbohydrates", "is_favorite", "is_brand", "is_fluid", "fluid",
            "specific_gravity", "energy", "sugar", "fat", "protein", "fiber",
            "alcohol", "water"};

    public static final String[] foodFrProjection = {
            "_id", "name_fr", "synonyms_fr", "glycemic_index", "glycemic_load",
            "carbohydrates", "is_favorite", "is_brand", "is_fluid", "fluid",
            "specific_gravity", "energy", "sugar", "fat", "protein", "fiber",
            "alcohol", "water"};

    /**
     * Unlike the other projections, this one carries every language's name and synonyms columns
     * together with all nutrient and origin columns.
     */
    public static final String[] fullProjection = {
            "_id", "name", "name_de", "name_it", "name_fr",
            "synonyms", "synonyms_de", "synonyms_it",
            "synonyms_fr",
            "glycemic_index", "glycemic_load", "carbohydrates", "is_favorite",
            "is_brand", "is_fluid", "fluid", "specific_gravity", "energy",
            "sugar", "fat",
            "protein", "fiber", "alcohol", "water", "cholesterol",
            "fat_saturated", "fat_mono_unsaturated", "fat_poly_unsaturated", "starch",
            "sodium",
            "potassium", "chlorid", "calcium", "magnesium", "phosphor", "iron",
            "zinc", "iodide", "beta_carotene", "beta_carotene_equivalents",
            "vitamin_a", "vitamin_a1", "vitamin_b1", "vitamin_b2", "vitamin_b5",
            "vitamin_b6", "vitamin_b12", "vitamin_c", "vitamin_d", "vitamin_e",
            "niacin", "folate", "carbohydrates_total",
            "data_origin_id", "food_id_in_origin"
    };

    /**
     * Same columns as fullProjection except that only the default name and synonyms columns are
     * included.
     */
    public static final String[] detailProjection = {
            "_id", "name", "synonyms", "glycemic_index", "glycemic_load",
            "carbohydrates", "is_favorite", "is_brand", "is_fluid", "fluid",
            "specific_gravity", "energy",
            "sugar", "fat", "protein",
            "fiber", "alcohol", "water", "cholesterol",
            "fat_saturated", "fat_mono_unsaturated", "fat_poly_unsaturated", "starch",
            "sodium",
            "potassium", "chlorid", "calcium", "magnesium", "phosphor", "iron",
            "zinc", "iodide", "beta_carotene", "beta_carotene_equivalents",
            "vitamin_a", "vitamin_a1", "vitamin_b1", "vitamin_b2", "vitamin_b5",
            "vitamin_b6", "vitamin_b12", "vitamin_c", "vitamin_d", "vitamin_e",
            "niacin", "folate", "carbohydrates_total",
            "data_origin_id", "food_id_in_origin"
    };

    /**
     * Matches detailProjection except that the fluid slot is the alias "is_fluid AS fluid", so the
     * column named fluid carries the is_fluid value at the same position.
     */
    public static final String[] detailFluidProjection = {
            "_id", "name", "synonyms", "glycemic_index", "glycemic_load",
            "carbohydrates", "is_favorite", "is_brand", "is_fluid", "is_fluid AS fluid",
            "specific_gravity", "energy", "sugar", "fat",
            "protein", "fiber", "alcohol", "water", "cholesterol",
            "fat_saturated", "fat_mono_unsaturated", "fat_poly_unsaturated", "starch",
            "sodium", "potassium", "chlorid", "calcium",
            "magnesium", "phosphor", "iron", "zinc",
            "iodide", "beta_carotene", "beta_carotene_equivalents", "vitamin_a",
            "vitamin_a1", "vitamin_b1", "vitamin_b2", "vitamin_b5",
            "vitamin_b6", "vitamin_b12", "vitamin_c", "vitamin_d",
            "vitamin_e", "niacin", "folate", "carbohydrates_total",
            "data_origin_id", "food_id_in_origin"
    };

    public static Uri buildFoodsUri(String diaryAuthority) {
        return Uri.parse("content://" + diaryAuthority + "/food");
    }

    public static Uri buildFoodUri(String diaryAuthority, long foodId) {
        return Uri.parse("content://" + diaryAuthority + "/food/" + foodId);
    }

    /**
     * Returns the lowest _id whose default, German, French or Italian name equals the trimmed
     * input, or -1 when nothing matches or the query fails. The input must not be null, because
     * trim() runs outside the try block.
     */
    public static long findFoodIdByName(Context context, String food, DiaryUriProvider uris) {
        long id = -1;
        // Trims first, then sqlEscapeString wraps the value in single quotes and doubles any inner
        // quote, so it can be concatenated into the selection; for example, " cook's rice "
        // becomes 'cook''s rice'.
        food = DatabaseUtils.sqlEscapeString(food.trim());
        Cursor foodCursor;
        try {
            // LIMIT 1 is appended to the sort order, so together with _id ASC only the smallest
            // matching id comes back.
            foodCursor = context.getContentResolver().query(
                    uris.getStatisticsUri(),
                    FoodContract.idProjection,
                    "name=" + food
                            + " OR name_de=" + food
                            + " OR name_fr=" + food
                            + " OR name_it=" + food,
                    null,
                    "_id ASC LIMIT 1");
            if (foodCursor == null) {
                return id;
            }
        } catch (Exception ignored) {
            return id;
        }
        if (foodCursor.moveToFirst()) {
            id = foodCursor.getLong(0);
        }
        foodCursor.close();
        return id;
    }

    /**
     * Returns the id and name projection matching the current default locale
     *
     * @return the localized projection
     */
    public static String[] getLocalizedNameColumns() {
        // Only the language code is compared, so de_AT and de_CH both select German, and any
        // language other than German, Italian or French falls back to the default name column.
        Locale l = Locale.getDefault();
        // Pick the projection according to the locale
        if (l.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            return FoodContract.nameDeProjection;
        } else if (l.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            return FoodContract.nameItProjection;
        } else if (l.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return FoodContract.nameFrProjection;
        } else {
            return FoodContract.nameProjection;
        }
    }


    /**
     * Returns the sort order, with the name column (collation "LOCALIZED") matching the
     * current default locale
     *
     * @return the localized sort order
     */
    public static String getLocalizedOrderBy() {
        // Favorites sort first because is_favorite is descending, then rows are ordered by
        // ascending is_brand, and finally by the locale's name column. This column choice must
        // stay in step with getLocalizedNameColumns.
        Locale l = Locale.getDefault();
        // Pick the name column according to the locale
        if (l.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            return "is_favorite DESC, is_brand ASC, name_de COLLATE LOCALIZED ASC";
        } else if (l.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            return "is_favorite DESC, is_brand ASC, name_it COLLATE LOCALIZED ASC";
        } else if (l.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return "is_favorite DESC, is_brand ASC, name_fr COLLATE LOCALIZED ASC";
        } else {
            return "is_favorite DESC, is_brand ASC, name COLLATE LOCALIZED ASC";
        }
    }

    /**
     * Always reads the default "name" column of the row at the statistics URI with the id
     * appended, not the localized one. Returns null on an exception, on a null cursor or when no
     * row exists.
     */
    public static String getFoodName(Context context, DiaryUriProvider uris, long id) {
        String result = null;
        Cursor foodData;
        try {
            // Read name from database
            foodData = context.getContentResolver()
                    .query(ContentUris.withAppendedId(uris.getStatisticsUri(),
                            id),
                            new String[]{"name"},
                            null, null, null);
            if (foodData == null) {
                return null;
            }
        } catch (Exception ex) {
            return result;
        }
        if (foodData.moveToFirst()) {
            result = foodData.getString(0);
        }
        foodData.close();

        return result;
    }

    /**
     * Returns the name from the column chosen by FoodQuery.getLocalizedNameColumn() together with
     * the fluid flag, or null when the query throws, returns no cursor or finds no row.
     */
    public static Pair<String, Boolean> getFoodNameAndFluid(Context context, DiaryUriProvider uris, long id) {
        Pair<String, Boolean> result = null;
        Cursor foodData;
        try {
            // Read name from database
            foodData = context.getContentResolver()
                    .query(ContentUris.withAppendedId(uris.getStatisticsUri(), id),
                            new String[]{FoodQuery.getLocalizedNameColumn(), "is_fluid"},
                            null, null, null);
            if (foodData == null) {
                return null;
            }
        } catch (Exception ex) {
            return result;
        }
        if (foodData.moveToFirst()) {
            String name = foodData.getString(0);
            // Any is_fluid value greater than zero counts as fluid, and 0 counts as not fluid.
            boolean fluid = foodData.getInt(1) > 0;
            // The cursor is closed on both branches before returning, so no path through a
            // successful query leaves it open.
            foodData.close();
            result = new Pair<>(name, fluid);
        } else {
            foodData.close();
        }

        return result;
    }
}
