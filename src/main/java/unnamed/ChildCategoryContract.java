/*
 * Builds content URIs for child food categories and supplies column projections for querying them,
 * picking the one whose name column matches the device language.
 */
package unnamed;

import android.net.Uri;

import java.util.Locale;

public final class ChildCategoryContract {

    public static Uri childCategoriesUri(String packageName, long parentCategoryId) {
        return Uri.parse("content://" + packageName + "/food/child_categories/" + parentCategoryId);
    }

    public static Uri childCategoriesByCategoryUri(String packageName, long categoryId) {
        return Uri.parse("content://" + packageName + "/food/child_categories/by_category/" + categoryId);
    }

    /**
     * Carries all four name columns, while each projection below keeps only one name column beside
     * the id and flag columns.
     */
    public static final String[] ALL_PROJECTION = new String[] {"_id", "name", "name_de", "name_it", "name_fr", "is_all_category", "parent_category_id"};

    public static final String[] ENGLISH_PROJECTION = new String[] {"_id", "name", "is_all_category", "parent_category_id"};

    public static final String[] GERMAN_PROJECTION = new String[] {"_id", "name_de", "is_all_category", "parent_category_id"};

    public static final String[] ITALIAN_PROJECTION = new String[] {"_id", "name_it", "is_all_category", "parent_category_id"};

    public static final String[] FRENCH_PROJECTION = new String[] {"_id", "name_fr", "is_all_category", "parent_category_id"};

    public static String[] localizedProjection() {
        // Only the language of the default locale is kept, so a default of de_AT becomes de and
        // yields GERMAN_PROJECTION, while any other language, such as es, falls through to
        // ENGLISH_PROJECTION.
        Locale locale = new Locale(Locale.getDefault().getLanguage());
        return locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY) ? GERMAN_PROJECTION :
                locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY) ? ITALIAN_PROJECTION :
                    locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE) ? FRENCH_PROJECTION : ENGLISH_PROJECTION;
    }

}
