/*
 * Static helpers for the food-category content provider and its icons. URIs are built from a
 * caller-supplied authority, and the query projection is chosen from the device language. A
 * category id from 0 to 13 maps to a theme attribute, and getCategoryDrawable resolves that
 * attribute into a tinted drawable. Unknown ids give -1 from the icon lookups and null from the
 * drawable lookup.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.AttrRes;

import java.util.Locale;

public final class FoodCategories {
    /**
     * Every language projection keeps "_id" and "is_all_category" and swaps only the name column,
     * so callers can read rows the same way whatever the locale.
     */
    public static final String[] PROJECTION_FRENCH = new String[]{"_id", "name_fr", "is_all_category"};
    /**
     * Holds all four name columns at once, for a caller that needs every translation rather than
     * the one for the current locale.
     */
    public static final String[] PROJECTION_ALL = new String[]{"_id", "name", "name_de", "name_it", "name_fr", "is_all_category"};
    public static final String[] PROJECTION_DEFAULT = new String[]{"_id", "name", "is_all_category"};

    public static final String[] PROJECTION_GERMAN = new String[]{"_id", "name_de", "is_all_category"};
    public static final String[] PROJECTION_ITALIAN = new String[]{"_id", "name_it", "is_all_category"};

    public static Uri getCategoriesUri(String authority) {
        return Uri.parse("content://" + authority + "/food/categories");
    }

    public static Uri getCategoryUri(String authority, long id) {
        return Uri.parse("content://" + authority + "/food/categories/" + id);
    }

    /**
     * Only the language part of the default locale is compared, so "de_CH" and "de_DE" both get
     * PROJECTION_GERMAN, while any other language, such as Spanish, falls through to
     * PROJECTION_DEFAULT.
     */
    public static String[] getLocalizedProjection() {
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            return PROJECTION_GERMAN;
        }
        if (defaultLocale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            return PROJECTION_ITALIAN;
        }
        if (defaultLocale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return PROJECTION_FRENCH;
        }
        return PROJECTION_DEFAULT;
    }

    /**
     * Returns a theme attribute id, not a drawable id, so it must be resolved against a themed
     * Context; ids outside 0..13 give the sentinel -1.
     */
    @AttrRes
    public static int getCategoryIconRes(long categoryId) {
        if (categoryId == 0L) {
            return AttributeIds.iconAll;
        }
        if (categoryId == 1L) {
            return AttributeIds.iconFruit;
        }
        if (categoryId == 2L) {
            return AttributeIds.iconVegetable;
        }
        if (categoryId == 3L) {
            return AttributeIds.iconCerealsAndPotatoes;
        }
        if (categoryId == 4L) {
            return AttributeIds.iconFish;
        }
        if (categoryId == 5L) {
            return AttributeIds.iconMeatAndSausage;
        }
        if (categoryId == 6L) {
            return AttributeIds.iconMilkAndDairy;
        }
        if (categoryId == 7L) {
            return AttributeIds.iconEggs;
        }
        if (categoryId == 8L) {
            return AttributeIds.iconFatsAndOils;
        }
        if (categoryId == 9L) {
            return AttributeIds.iconSweets;
        }
        if (categoryId == 10L) {
            return AttributeIds.iconAlcoholFreeDrinks;
        }
        if (categoryId == 11L) {
            return AttributeIds.iconAlcoholicDrinks;
        }
        if (categoryId == 12L) {
            return AttributeIds.iconVarious;
        }
        if (categoryId == 13L) {
            return AttributeIds.iconBeans;
        }
        return -1;
    }

    /**
     * The parameter is passed straight to getCategoryIconRes, so it is read as a category id; the
     * result is null for an unknown id or when the theme has no drawable for the attribute.
     */
    public static Drawable getCategoryDrawable(Context context, long foodId) {
        int iconResId = getCategoryIconRes(foodId);
        if (iconResId != -1) {
            // Looks the attribute up in the context's theme; the TypedArray is recycled right
            // after its one drawable is read, before wrapping.
            TypedArray array = context.obtainStyledAttributes(new int[]{iconResId});
            Drawable icon = array.getDrawable(0);
            array.recycle();
            if (icon != null) {
                return TintDrawable.wrap(context, icon);
            }
        }
        return null;
    }

    /**
     * Same id-to-attribute table as getCategoryIconRes, but it returns the action-bar variants;
     * keep both tables in step when adding a category.
     */
    public static int getCategoryActionBarIconRes(long foodId) {
        if (foodId == 0) {
            return AttributeIds.iconAllInActionBar;
        }
        if (foodId == 1) {
            return AttributeIds.iconFruitInActionBar;
        }
        if (foodId == 2) {
            return AttributeIds.iconVegetableInActionBar;
        }
        if (foodId == 3) {
            return AttributeIds.iconCerealsAndPotatoesInActionBar;
        }
        if (foodId == 4) {
            return AttributeIds.iconFishInActionBar;
        }
        if (foodId == 5) {
            return AttributeIds.iconMeatAndSausageInActionBar;
        }
        if (foodId == 6) {
            return AttributeIds.iconMilkAndDairyInActionBar;
        }
        if (foodId == 7) {
            return AttributeIds.iconEggsInActionBar;
        }
        if (foodId == 8) {
            return AttributeIds.iconFatsAndOilsInActionBar;
        }
        if (foodId == 9) {
            return AttributeIds.iconSweetsInActionBar;
        }
        if (foodId == 10) {
            return AttributeIds.iconAlcoholFreeDrinksInActionBar;
        }
        if (foodId == 11) {
            return AttributeIds.iconAlcoholicDrinksInActionBar;
        }
        if (foodId == 12) {
            return AttributeIds.iconVariousInActionBar;
        }
        if (foodId == 13) {
            return AttributeIds.iconBeansInActionBar;
        }
        return -1;
    }
}
