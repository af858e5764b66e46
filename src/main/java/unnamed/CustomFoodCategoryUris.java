/*
 * Builds the content URI for the custom_food_category_link path under the given authority.
 */
package unnamed;

import android.net.Uri;

public final class CustomFoodCategoryUris {

    public static Uri buildUri (String authority) {
        return Uri.parse("content://" + authority + "/custom_food_category_link");
    }
}
