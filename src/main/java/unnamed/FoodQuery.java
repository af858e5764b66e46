/*
 * Holds the SQL column projections, sort clauses and content URI for querying food rows, with
 * German, Italian, French or English name columns chosen by the default locale's language. Every
 * column array is built once at class load, either listed directly or combined through
 * BaseUtils.concatArrays from a head of id, name, synonym and category columns and a shared
 * nutrient list. The locale helpers run the same language test on each call and return one of
 * these prebuilt arrays or strings, while defaultSortOrder is fixed when the class loads.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public final class FoodQuery {

    /**
     * Shared portion and nutrient projection of twenty entries; qualified names pin a column to
     * one table of the query, so bare names must resolve to a single table wherever this list is
     * used.
     */
    public static final String[] columnsWithCustom = new String[]{
            "food_portion_sizes_with_custom.portion_type",
            "food_portion_sizes_with_custom.weight",
            "glycemic_index",
            "glycemic_load",
            "carbohydrates",
            "is_favorite",
            "is_brand",
            "is_fluid",
            "fluid",
            "specific_gravity",
            "food_with_custom.energy",
            "sugar",
            "food_with_custom.fat",
            "food_with_custom.protein",
            "food_with_custom.fiber",
            "alcohol",
            "water",
            "cholesterol",
            "fat_saturated",
            "sodium",
    };
    /**
     * Identical to columnsWithCustom except the ninth entry, which reads is_fluid under the result
     * name fluid, so the result column names of the two lists match.
     */
    public static final String[] columnsWithCustomAlias = new String[]{
            "food_portion_sizes_with_custom.portion_type",
            "food_portion_sizes_with_custom.weight",
            "glycemic_index",
            "glycemic_load",
            "carbohydrates",
            "is_favorite",
            "is_brand",
            "is_fluid",
            "is_fluid AS fluid",
            "specific_gravity",
            "food_with_custom.energy",
            "sugar",
            "food_with_custom.fat",
            "food_with_custom.protein",
            "food_with_custom.fiber",
            "alcohol",
            "water",
            "cholesterol",
            "fat_saturated",
            "sodium",
    };
    /**
     * Adds 28 further nutrient, vitamin and origin columns; static initialisers run top to bottom,
     * so each combined array can only be built from arrays declared above it.
     */
    public static final String[] columnsPortionDetails = BaseUtils.concatArrays(
            columnsWithCustom,
            new String[]{
                    "fat_mono_unsaturated",
                    "fat_poly_unsaturated",
                    "starch",
                    "potassium",
                    "chlorid",
                    "calcium",
                    "magnesium",
                    "phosphor",
                    "iron",
                    "zinc",
                    "iodide",
                    "beta_carotene",
                    "beta_carotene_equivalents",
                    "vitamin_a",
                    "vitamin_a1",
                    "vitamin_b1",
                    "vitamin_b2",
                    "vitamin_b5",
                    "vitamin_b6",
                    "vitamin_b12",
                    "vitamin_c",
                    "vitamin_d",
                    "vitamin_e",
                    "niacin",
                    "folate",
                    "carbohydrates_total",
                    "data_origin_id",
                    "food_id_in_origin",
            }
    );
    /**
     * The same 28 extra columns on top of the alias list, so here too fluid comes from is_fluid.
     */
    public static final String[] columnsPortionDetailsAlias = BaseUtils.concatArrays(
            columnsWithCustomAlias,
            new String[]{
                    "fat_mono_unsaturated",
                    "fat_poly_unsaturated",
                    "starch",
                    "potassium",
                    "chlorid",
                    "calcium",
                    "magnesium",
                    "phosphor",
                    "iron",
                    "zinc",
                    "iodide",
                    "beta_carotene",
                    "beta_carotene_equivalents",
                    "vitamin_a",
                    "vitamin_a1",
                    "vitamin_b1",
                    "vitamin_b2",
                    "vitamin_b5",
                    "vitamin_b6",
                    "vitamin_b12",
                    "vitamin_c",
                    "vitamin_d",
                    "vitamin_e",
                    "niacin",
                    "folate",
                    "carbohydrates_total",
                    "data_origin_id",
                    "food_id_in_origin",
            }
    );
    /**
     * Head of seven columns: id, name, synonyms, then category and child-category ids and names,
     * each collapsed by SQLite's GROUP_CONCAT into one '§'-separated string so a food in several
     * categories still yields one row per group; the arrays below repeat this head with the _de,
     * _it and _fr columns.
     */
    public static final String[] searchColumnsEn = BaseUtils.concatArrays(new String[]{
            "food_with_custom._id", "food_with_custom.name", "synonyms",
            "GROUP_CONCAT(category_id,'§')", "GROUP_CONCAT(category.name,'§')",
            "GROUP_CONCAT(child_category_id,'§')", "GROUP_CONCAT(child_category.name,'§')",
    }, columnsWithCustom);
    public static final String[] searchColumnsDe = BaseUtils.concatArrays(new String[]{
            "food_with_custom._id", "food_with_custom.name_de", "synonyms_de",
            "GROUP_CONCAT(category_id,'§')", "GROUP_CONCAT(category.name_de,'§')",
            "GROUP_CONCAT(child_category_id,'§')", "GROUP_CONCAT(child_category.name_de,'§')",
    }, columnsWithCustom);
    public static final String[] searchColumnsIt = BaseUtils.concatArrays(new String[]{
            "food_with_custom._id", "food_with_custom.name_it", "synonyms_it",
            "GROUP_CONCAT(category_id,'§')", "GROUP_CONCAT(category.name_it,'§')",
            "GROUP_CONCAT(child_category_id,'§')", "GROUP_CONCAT(child_category.name_it,'§')",
    }, columnsWithCustom);
    public static final String[] searchColumnsFr = BaseUtils.concatArrays(new String[]{
            "food_with_custom._id", "food_with_custom.name_fr", "synonyms_fr",
            "GROUP_CONCAT(category_id,'§')", "GROUP_CONCAT(category.name_fr,'§')",
            "GROUP_CONCAT(child_category_id,'§')", "GROUP_CONCAT(child_category.name_fr,'§')",
    }, columnsWithCustom);
    /**
     * For English, getLocalizedSearchColumns returns this array, whose tail is the alias detail
     * list; German, Italian and French get the Basic arrays on columnsPortionDetails, so only the
     * English result reads fluid from is_fluid.
     */
    public static final String[] searchColumnsDetailedEn = BaseUtils.concatArrays(new String[]{
            "food_with_custom._id", "food_with_custom.name", "synonyms",
            "GROUP_CONCAT(category_id,'§')", "GROUP_CONCAT(category.name,'§')",
            "GROUP_CONCAT(child_category_id,'§')", "GROUP_CONCAT(child_category.name,'§')",
    }, columnsPortionDetailsAlias);
    public static final String[] searchColumnsBasicEn = BaseUtils.concatArrays(new String[]{
            "food_with_custom._id", "food_with_custom.name", "synonyms",
            "GROUP_CONCAT(category_id,'§')", "GROUP_CONCAT(category.name,'§')",
            "GROUP_CONCAT(child_category_id,'§')", "GROUP_CONCAT(child_category.name,'§')",
    }, columnsPortionDetails);
    public static final String[] searchColumnsBasicDe = BaseUtils.concatArrays(new String[]{
            "food_with_custom._id", "food_with_custom.name_de", "synonyms_de",
            "GROUP_CONCAT(category_id,'§')", "GROUP_CONCAT(category.name_de,'§')",
            "GROUP_CONCAT(child_category_id,'§')", "GROUP_CONCAT(child_category.name_de,'§')",
    }, columnsPortionDetails);
    public static final String[] searchColumnsBasicIt = BaseUtils.concatArrays(new String[]{
            "food_with_custom._id", "food_with_custom.name_it", "synonyms_it",
            "GROUP_CONCAT(category_id,'§')", "GROUP_CONCAT(category.name_it,'§')",
            "GROUP_CONCAT(child_category_id,'§')", "GROUP_CONCAT(child_category.name_it,'§')",
    }, columnsPortionDetails);
    public static final String[] searchColumnsBasicFr = BaseUtils.concatArrays(new String[]{
            "food_with_custom._id", "food_with_custom.name_fr", "synonyms_fr",
            "GROUP_CONCAT(category_id,'§')", "GROUP_CONCAT(category.name_fr,'§')",
            "GROUP_CONCAT(child_category_id,'§')", "GROUP_CONCAT(child_category.name_fr,'§')",
    }, columnsPortionDetails);
    /**
     * Favourites first, since the CASE maps is_favorite 1 to 1 and any other value, NULL included,
     * to 0 before sorting descending; then is_brand ascending, then the localized name. As a
     * static final computed at class load it keeps the locale of that moment, whereas
     * getLocalizedOrderAsc reflects the current one.
     */
    public static final String defaultSortOrder =
            "(CASE is_favorite WHEN 1 THEN 1 ELSE 0 END) DESC, is_brand ASC, " + getLocalizedOrderAsc();

    public static Uri foodUri(String foodTable) {
        return Uri.parse("content://" + foodTable + "/food_with_category");
    }

    /**
     * Result depends only on the default locale's language, via getLocalizedColumns.
     */
    public static String[] getColumns(Context context, String foodTable) {
        return getLocalizedColumns();
    }

    /**
     * The locale is rebuilt from the language code alone, so the region is dropped: de_AT, de_CH
     * and de_DE all become de and match Locale.GERMAN, while any language other than de, it or fr
     * falls back to English.
     */
    public static String[] getLocalizedColumns() {
        Locale locale = new Locale(Locale.getDefault().getLanguage());
        return locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)
                ? searchColumnsDe
                : locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY)
                ? searchColumnsIt
                : locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE)
                ? searchColumnsFr
                : searchColumnsEn;
    }

    public static String[] getSearchColumns(Context context, String topic) {
        return getLocalizedSearchColumns();
    }

    /**
     * Same language test as getLocalizedColumns, but returns the longer projections that carry the
     * full nutrient list.
     */
    private static String[] getLocalizedSearchColumns() {
        Locale locale = new Locale(Locale.getDefault().getLanguage());
        return locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)
                ? searchColumnsBasicDe
                : locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY)
                ? searchColumnsBasicIt
                : locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE)
                ? searchColumnsBasicFr
                : searchColumnsDetailedEn;
    }

    /**
     * Bare column name without a table prefix, e.g. name_it for it_IT.
     */
    public static String getLocalizedNameColumn() {
        Locale locale = new Locale(Locale.getDefault().getLanguage());
        return locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)
                ? "name_de"
                : locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY)
                ? "name_it"
                : locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE)
                ? "name_fr"
                : "name";
    }

    /**
     * ORDER BY fragment on the qualified localized name column; LOCALIZED is Android's SQLite
     * collation that orders text by the device locale rather than by byte value.
     */
    public static String getLocalizedOrderAsc() {
        Locale locale = new Locale(Locale.getDefault().getLanguage());
        return locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)
                ? "food_with_custom.name_de COLLATE LOCALIZED ASC"
                : locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY)
                ? "food_with_custom.name_it COLLATE LOCALIZED ASC"
                : locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE)
                ? "food_with_custom.name_fr COLLATE LOCALIZED ASC"
                : "food_with_custom.name COLLATE LOCALIZED ASC";
    }

    /**
     * Descending counterpart of getLocalizedOrderAsc; each helper repeats the same language chain,
     * so a new language has to be added to all of them.
     */
    public static String getLocalizedOrderDesc() {
        Locale locale = new Locale(Locale.getDefault().getLanguage());
        return locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)
                ? "food_with_custom.name_de COLLATE LOCALIZED DESC"
                : locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY)
                ? "food_with_custom.name_it COLLATE LOCALIZED DESC"
                : locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE)
                ? "food_with_custom.name_fr COLLATE LOCALIZED DESC"
                : "food_with_custom.name COLLATE LOCALIZED DESC";
    }
}
