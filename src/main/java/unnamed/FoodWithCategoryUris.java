/*
 * Holds the food provider's food_with_category content URI.
 */
package unnamed;

import android.net.Uri;

public final class FoodWithCategoryUris
{
    public static final Uri FOOD_WITH_CATEGORY_URI = Uri.parse(
            "content://com.example.diabetescoach.free.food_provider/food_with_category");
}
