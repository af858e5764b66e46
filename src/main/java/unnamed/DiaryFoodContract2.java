package unnamed;

import android.net.Uri;

/**
 * Defines the columns and the URI of the diary foods
 */
public final class DiaryFoodContract2
{
    // column names
    public final static String[] projection =
            {
                    "food_id",          // index 0
                    "diary_entry_id",   // index 1
                    "amount"            // index 2
            };

    // URIs exported by the provider
    public final static Uri contentUri =    Uri.parse("content://com.example.diabetescoach.free.diary_provider/diary_foods");
}
