/*
 * Creates the custom food schema the first time the database file is opened: a food table, plus
 * category and portion size tables that point to it through food_id without declared foreign keys.
 * The version is fixed at 1, so SQLiteOpenHelper never calls onUpgrade.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The database of the user's own foods ("nutrition_custom"), attached to the food database and
 * to the diary database under that name: custom foods, their categories and portion sizes.
 * Custom food IDs start at 1000000 (see FoodProvider).
 */
public class CustomDbHelper extends SQLiteOpenHelper {

    /**
     * The name and version 1 are fixed; a null factory makes SQLiteOpenHelper use its default
     * cursors.
     */
    public CustomDbHelper(@NonNull Context context, @Nullable SQLiteDatabase.CursorFactory factory) {
        super(context, "nutrition_custom", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without _id gets the next
        // free number. The flags are 0/1 integers defaulting to 0, and every nutrient is nullable,
        // so unknown values stay NULL.
        db.execSQL("CREATE TABLE custom_food (_id INTEGER PRIMARY KEY, "
                + "is_brand INTEGER NOT NULL DEFAULT 0, is_favorite INTEGER NOT NULL DEFAULT 0, is_fluid INTEGER NOT NULL DEFAULT 0, "
                + "name TEXT NOT NULL, synonyms TEXT DEFAULT NULL, "
                + "specific_gravity REAL DEFAULT NULL, glycemic_index INTEGER DEFAULT NULL, glycemic_load INTEGER DEFAULT NULL, "
                + "energy REAL DEFAULT NULL, carbohydrates REAL DEFAULT NULL, carbohydrates_total REAL DEFAULT NULL, "
                + "sugar REAL DEFAULT NULL, fat REAL DEFAULT NULL, fat_saturated REAL DEFAULT NULL, "
                + "fat_mono_unsaturated REAL DEFAULT NULL, fat_poly_unsaturated REAL DEFAULT NULL, protein REAL DEFAULT NULL, "
                + "fiber REAL DEFAULT NULL, alcohol REAL DEFAULT NULL, water REAL DEFAULT NULL, cholesterol REAL DEFAULT NULL, "
                + "starch REAL DEFAULT NULL, sodium REAL DEFAULT NULL, potassium REAL DEFAULT NULL, chlorid REAL DEFAULT NULL, "
                + "calcium REAL DEFAULT NULL, magnesium REAL DEFAULT NULL, phosphor REAL DEFAULT NULL, iron REAL DEFAULT NULL, "
                + "zinc REAL DEFAULT NULL, iodide REAL DEFAULT NULL, beta_carotene REAL DEFAULT NULL, "
                + "beta_carotene_equivalents REAL DEFAULT NULL, vitamin_a REAL DEFAULT NULL, vitamin_a1 REAL DEFAULT NULL, "
                + "vitamin_b1 REAL DEFAULT NULL, vitamin_b2 REAL DEFAULT NULL, niacin REAL DEFAULT NULL, vitamin_b5 REAL DEFAULT NULL, "
                + "vitamin_b6 REAL DEFAULT NULL, folate REAL DEFAULT NULL, vitamin_b12 REAL DEFAULT NULL, vitamin_c REAL DEFAULT NULL, "
                + "vitamin_d REAL DEFAULT NULL, vitamin_e REAL DEFAULT NULL, "
                + "data_origin_id INTEGER DEFAULT NULL, food_id_in_origin INTEGER DEFAULT NULL);");
        // There is no key or unique constraint, so a food may sit in several categories and a
        // repeated row is not rejected; child_category_id stays NULL when there is none.
        db.execSQL("CREATE TABLE custom_food_category (food_id INTEGER NOT NULL, category_id INTEGER NOT NULL, child_category_id INTEGER DEFAULT NULL);");
        // One row per portion of a food, with its weight as an integer and is_default_portion as a
        // 0/1 flag.
        db.execSQL("CREATE TABLE custom_food_portion_sizes (food_id INTEGER NOT NULL, portion_type INTEGER NOT NULL, weight INTEGER NOT NULL, is_default_portion INTEGER NOT NULL DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only version
    }
}
