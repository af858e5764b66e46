/*
 * Builds temporary SQLite views that merge the built-in food tables with the custom-food tables in
 * the attached nutrition_custom schema, and formats nutrient numbers for display. The views layer
 * on each other: food_with_custom and the two link views feed food_joined_with_custom, so all four
 * are created together on the same connection.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelperUtil {
    /**
     * Creates temporary view to include custom foods and portion sizes with the standard tables.
     */
    public static void createTempViews(SQLiteDatabase db)
    {
        // Custom foods have only one name, synonym and fluid column, so these are repeated under
        // each localized column name to line up with the food table for the UNION, which also
        // drops exact duplicate rows.
        db.execSQL("CREATE TEMP VIEW IF NOT EXISTS food_with_custom AS " +
                "SELECT " +
                "_id,is_brand,is_favorite,is_fluid,fluid,name,name_de,name_fr,name_it,"+
                "synonyms,synonyms_de,synonyms_fr,synonyms_it," +
                "specific_gravity,glycemic_index,glycemic_load,energy,carbohydrates,carbohydrates_total,"+
                "sugar,fat,fat_saturated,fat_mono_unsaturated,fat_poly_unsaturated,protein,fiber,alcohol," +
                "water,cholesterol,starch,sodium,potassium,chlorid,calcium,magnesium,phosphor," +
                "iron,zinc,iodide,beta_carotene,beta_carotene_equivalents,vitamin_a,vitamin_a1," +
                "vitamin_b1,vitamin_b2,niacin,vitamin_b5,vitamin_b6,folate,vitamin_b12," +
                "vitamin_c,vitamin_d,vitamin_e,"+
                "data_origin_id,food_id_in_origin "+
                "FROM food UNION " +
                "SELECT "+
                "_id,is_brand,is_favorite,is_fluid,is_fluid AS fluid,name,name AS name_de,name AS name_fr,name AS name_it," +
                "synonyms,synonyms AS synonyms_de,synonyms AS synonyms_fr,synonyms AS synonyms_it," +
                "specific_gravity,glycemic_index,glycemic_load,energy,carbohydrates,carbohydrates_total,"+
                "sugar,fat,fat_saturated,fat_mono_unsaturated,fat_poly_unsaturated,protein,fiber,alcohol," +
                "water,cholesterol,starch,sodium,potassium,chlorid,calcium,magnesium,phosphor," +
                "iron,zinc,iodide,beta_carotene,beta_carotene_equivalents,vitamin_a,vitamin_a1,"+
                "vitamin_b1,vitamin_b2,niacin,vitamin_b5,vitamin_b6,folate,vitamin_b12," +
                "vitamin_c,vitamin_d,vitamin_e,"+
                "data_origin_id,food_id_in_origin "+
                "FROM nutrition_custom.custom_food");

        // Depends on the two views created below, which must exist before this view is queried.
        // The left joins keep foods without a category or default portion, with NULL columns; a
        // food with several default portions gives one row per portion.
        db.execSQL("CREATE TEMP VIEW IF NOT EXISTS food_joined_with_custom AS " +
                "SELECT * " +
                "FROM food_with_custom " +
                "LEFT OUTER JOIN category_link_with_custom AS food_category ON (food_category.food_id=food_with_custom._id) " +
                "LEFT OUTER JOIN category ON (food_category.category_id=category._id) " +
                "LEFT OUTER JOIN child_category ON (food_category.child_category_id=child_category._id) " +
                "LEFT OUTER JOIN food_portion_sizes_with_custom AS food_portion_sizes ON (food_portion_sizes.food_id=food_with_custom._id AND food_portion_sizes.is_default_portion=1)");

        // Needs the nutrition_custom database attached to this connection, as do the other views.
        db.execSQL("CREATE TEMP VIEW IF NOT EXISTS category_link_with_custom AS " +
                "SELECT food_id,category_id,child_category_id FROM food_category " +
                "UNION SELECT food_id,category_id,child_category_id FROM nutrition_custom.custom_food_category");

        db.execSQL("CREATE TEMP VIEW IF NOT EXISTS food_portion_sizes_with_custom AS " +
                "SELECT food_id,portion_type,weight,is_default_portion FROM food_portion_sizes " +
                "UNION SELECT food_id,portion_type,weight,is_default_portion FROM nutrition_custom.custom_food_portion_sizes");
    }

    /**
     * Picks the precision from the magnitude, using String.format with the default locale, so the
     * decimal separator may be a comma.
     */
    public static String formatDecimal(double value)
    {
        if (value == 0.0 || value >= 10.0) {
            // Zero and values of ten or more show no decimals, for example 12.6 becomes "13".
            return String.format("%1$.0f", value);
        } else {
            if (value < 0.01) {
                // Negative inputs also land here, for example -5 becomes "-5.000".
                return String.format("%1$.3f", value);
            } else if (value < 0.1) {
                return String.format("%1$.2f", value);
            } else if (Math.abs(value - Math.round(value)) > 0.1) {
                return String.format("%1$.1f", value);
            } else {
                return String.format("%1$.0f", value);
            }
        }
    }

}
