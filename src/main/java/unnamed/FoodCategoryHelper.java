/*
 * Resolves food category ids to display data: a localized name read from the food provider, and a
 * large or small icon taken from the current theme. Ids 0 to 13 map to theme attributes through
 * fixed if-chains. The small-icon chain starts at 1, so id 0 has a large icon but no small one.
 * Unknown ids give null from getCategoryIcon and -1 from the attribute and small-icon lookups.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.free.R;

public final class FoodCategoryHelper
{
    public static final Uri CATEGORIES_URI = Uri.parse(
            "content://com.example.diabetescoach.free.food_provider/food/categories");

    @Nullable
    public static String getCategoryName(@NonNull Context context, long categoryId)
    {
        // Stays null if the provider returns no cursor or no row.
        String name = null;

        // Queries a single category by appending the id to the categories URI.
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(CATEGORIES_URI, categoryId),
                FoodCategories.getLocalizedProjection(), null, null, null);

        if (c != null)
        {
            // Column 1 of the localized projection holds the name.
            if (c.moveToFirst())
                name = c.getString(1);

            // Closed on both the empty and the filled path so the cursor is not leaked.
            c.close();
        }

        return name;
    }

    @Nullable
    public static Drawable getCategoryIcon(@NonNull Context context, long categoryId)
    {
        Drawable drawable = null;
        // For example, id 4 gives the fish attribute. Id 14 gives -1, so the method returns null
        // without touching the theme.
        int iconAttr = getCategoryIconAttr(categoryId);
        if (iconAttr != -1)
        {
            // Resolves the attribute against the context's theme; the array must be recycled after
            // reading.
            TypedArray typedArray = context.obtainStyledAttributes(new int[] {
                    iconAttr
            });
            // Null when the theme does not define the attribute.
            drawable = typedArray.getDrawable(0);
            typedArray.recycle();
        }
        return drawable;
    }

    /**
     * Maps a food category id to its theme icon attribute, or -1 for unknown ids.
     */
    @Nullable
    @AttrRes
    public static int getCategoryIconAttr(long categoryId)
    {
        if (categoryId == 0L)
        {
            return R.attr.iconAll;
        }
        else if (categoryId == 1L)
        {
            return R.attr.iconFruit;
        }
        else if (categoryId == 2L)
        {
            return R.attr.iconVegetable;
        }
        else if (categoryId == 3L)
        {
            return R.attr.iconCerealsAndPotatoes;
        }
        else if (categoryId == 4L)
        {
            return R.attr.iconFish;
        }
        else if (categoryId == 5L)
        {
            return R.attr.iconMeatAndSausage;
        }
        else if (categoryId == 6L)
        {
            return R.attr.iconMilkAndDairy;
        }
        else if (categoryId == 7L)
        {
            return R.attr.iconEggs;
        }
        else if (categoryId == 8L)
        {
            return R.attr.iconFatsAndOils;
        }
        else if (categoryId == 9L)
        {
            return R.attr.iconSweets;
        }
        else if (categoryId == 10L)
        {
            return R.attr.iconAlcoholFreeDrinks;
        }
        else if (categoryId == 11L)
        {
            return R.attr.iconAlcoholicDrinks;
        }
        else if (categoryId == 12L)
        {
            return R.attr.iconVarious;
        }
        else if (categoryId == 13L)
        {
            return R.attr.iconBeans;
        }

        // Any id outside 0 to 13, including negatives, ends here.
        return -1;
    }

    @DrawableRes
    public static int getSmallCategoryIcon(@NonNull Context context, long categoryId)
    {
        int smallAttr = 0;
        if (categoryId == 1L)
        {
            smallAttr = R.attr.iconSmallFruit;
        }
        else if (categoryId == 2L)
        {
            smallAttr = R.attr.iconSmallVegetable;
        }
        else if (categoryId == 3L)
        {
            smallAttr = R.attr.iconSmallCerealsAndPotatoes;
        }
        else if (categoryId == 4L)
        {
            smallAttr = R.attr.iconSmallFish;
        }
        else if (categoryId == 5L)
        {
            smallAttr = R.attr.iconSmallMeatAndSausage;
        }
        else if (categoryId == 6L)
        {
            smallAttr = R.attr.iconSmallMilkAndDairy;
        }
        else if (categoryId == 7L)
        {
            smallAttr = R.attr.iconSmallEggs;
        }
        else if (categoryId == 8L)
        {
            smallAttr = R.attr.iconSmallFatsAndOils;
        }
        else if (categoryId == 9L)
        {
            smallAttr = R.attr.iconSmallSweets;
        }
        else if (categoryId == 10L)
        {
            smallAttr = R.attr.iconSmallAlcoholFreeDrinks;
        }
        else if (categoryId == 11L)
        {
            smallAttr = R.attr.iconSmallAlcoholicDrinks;
        }
        else if (categoryId == 12L)
        {
            smallAttr = R.attr.iconSmallVarious;
        }
        else if (categoryId == 13L)
        {
            smallAttr = R.attr.iconSmallBeans;
        }
        else
        {
            // Id 0 and unknown ids return -1 before any theme lookup, unlike getCategoryIconAttr,
            // where 0 maps to the all-categories icon.
            return -1;
        }
        TypedArray typedArray = context.obtainStyledAttributes(new int[] {
                smallAttr
        });

        // Gives the drawable resource id the theme assigns to the attribute, or 0 if the theme
        // leaves it unset.
        int resId = typedArray.getResourceId(0, 0);

        typedArray.recycle();

        return resId;
    }
}
