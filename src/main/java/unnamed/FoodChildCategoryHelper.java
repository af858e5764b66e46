/*
 * Looks up a child food category's localized name by id through the food provider. It reads column
 * 1 of the first row and returns null when the provider gives no cursor or no matching row. The
 * cursor is closed in both cases. The by-category URI is only declared here, for callers that list
 * child categories of a parent.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class FoodChildCategoryHelper
{
    public static final Uri CHILD_CATEGORIES_URI =
            Uri.parse("content://com.example.diabetescoach.free.food_provider/food/child_categories");

    public static final Uri CHILD_CATEGORIES_BY_CATEGORY_URI =
            Uri.parse("content://com.example.diabetescoach.free.food_provider/food/child_categories/by_category");

    @Nullable
    public static String getChildCategoryName(@NonNull Context context, long categoryId)
    {
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(CHILD_CATEGORIES_URI, categoryId),
                ChildCategoryContract.localizedProjection(), null, null, null);
        String name = null;
        if (c != null)
        {
            if (c.moveToFirst())
                name = c.getString(1);
            c.close();
        }
        return name;
    }
}
