/*
 * Builds content URIs and column lists for the diary food list of a content provider whose
 * authority is passed in, so the same contract serves any authority.
 */
package unnamed;

import android.net.Uri;

public final class DiaryFoodContract
{
    public static Uri getDiaryFoodsUri( final String authority )
    {
        return Uri.parse( "content://" + authority + "/diary_foods" );
    }

    public static Uri getDiaryFoodsUriByTimeSpan( final String authority, final long timeFrom, final long timeTo )
    {
        return Uri.parse( "content://" + authority + "/diary_foods_joined_by_time_span/" + timeFrom + "/" + timeTo );
    }

    public static final String[] BASIC_COLUMNS = { "food_id", "diary_entry_id", "amount" };

    public static final String[] TIMED_COLUMNS = { "food_id", "diary_entry_id", "amount", "time" };

    public static final String[] JOINED_COLUMNS = BaseUtils.concatArrays( FoodQuery.searchColumnsDetailedEn, new String[] { "diary_food_list.food_id", "diary_food_list.diary_entry_id", "diary_food_list.amount", "time" } );

    public static final String[] FULL_COLUMNS = { "diary_food_list.food_id", "diary_food_list.diary_entry_id", "diary_food_list.amount", "time", "alcohol", "fluid" };

    /**
     * COLUMN_COUNT is the length of the food search part of JOINED_COLUMNS, which marks where the
     * diary_food_list columns start if concatArrays keeps argument order.
     */
    public static final int COLUMN_COUNT = FoodQuery.searchColumnsDetailedEn.length;
}
