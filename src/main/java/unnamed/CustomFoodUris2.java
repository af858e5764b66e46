/*
 * Holds the content URIs for custom foods, their category links and their portion sizes, all under
 * the same food provider authority, for use with a ContentResolver.
 */
package unnamed;

import android.net.Uri;

public final class CustomFoodUris2
{
    public static final Uri CUSTOM_FOOD_URI = Uri.parse(
            "content://com.example.diabetescoach.free.food_provider/custom_food");

    public static final Uri CUSTOM_FOOD_CATEGORY_LINK_URI = Uri.parse(
            "content://com.example.diabetescoach.free.food_provider/custom_food_category_link");

    public static final Uri CUSTOM_FOOD_PORTION_SIZES_URI = Uri.parse(
            "content://com.example.diabetescoach.free.food_provider/custom_food_portion_sizes");
}
