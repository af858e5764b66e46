/*
 * Sets or clears a food's favorite flag by writing is_favorite as 1 or 0 through the
 * ContentResolver, picking the target URI from the id's range.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

@SuppressLint("DefaultLocale")
public final class FoodFavoriteUpdater
{
    public static final Uri FOOD_URI = Uri.parse(
            "content://com.example.diabetescoach.free.food_provider/food");

    public static boolean setFavorite(@NonNull Context context, final long id, final boolean isFavorite, @NonNull DiaryUriProvider diaryUriProvider)
    {
        // Negative ids are rejected. Only marking a favorite is limit-checked: when
        // ProRestrictions reports the favorite cap reached, it has already shown its dialog and
        // the update is skipped.
        if (id < 0 || (isFavorite && ProRestrictions.checkLimitAndShowDialog(context, 0)))
        {
            return false;
        }

        final ContentValues values = new ContentValues(1);
        values.put("is_favorite", (isFavorite ? 1 : 0));

        int updated = 0;
        // Ids of 1000000 and up go to the entry URI and lower ids to the statistics URI; for
        // example, id 42 updates through getStatisticsUriById(42).
        if (id >= 1000000)
        {
            updated = context.getContentResolver().update(diaryUriProvider.getEntryUri(id), values, null, null);
        }
        else
        {
            updated = context.getContentResolver().update(diaryUriProvider.getStatisticsUriById(id), values, null, null);
        }

        // True only if at least one row changed.
        return updated > 0;
    }
}
