/*
 * Compares how far blood sugar guesses were off in the last seven days with the seven days before.
 * The constructor runs two queries over the joined guesses table, one for each window ending now,
 * and stores each window's row count and mean absolute difference between result columns 1 and 2.
 * A window whose cursor is null or empty gets an average of -1. The getters only read these four
 * values.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

/**
 * Compares the average absolute difference of the entries of the last week with the week before
 */
public final class WeekComparison
{
    public WeekComparison(@NonNull final Context context)
    {
        final long now = System.currentTimeMillis();
        // The current window includes both ends. The previous window excludes oneWeekAgo, so an
        // entry exactly on that boundary is counted only in the current week.
        long oneWeekAgo = now - 7 * DateUtils.DAY_IN_MILLIS;
        long twoWeeksAgo = oneWeekAgo - 7 * DateUtils.DAY_IN_MILLIS;

        // data of current week
        Cursor c = context.getContentResolver()
                .query(BloodsugarGuesses.joinedContentUri, BloodsugarGuesses.joinProjection, "diary.time>=? AND diary.time<=?",
                        new String[]{Long.toString(oneWeekAgo), Long.toString(now)}, "diary.time ASC");

        if (c == null)
        {
            currentAverage = -1;
            currentCount = 0;
        }
        else
        {
            // averageAbsDifference moves the cursor to its end, but getCount still gives the full
            // row count afterwards.
            currentAverage = averageAbsDifference(c);
            currentCount = c.getCount();

            c.close();
        }

        // data of week before current
        c = context.getContentResolver()
                .query(BloodsugarGuesses.joinedContentUri, BloodsugarGuesses.joinProjection, "diary.time>=? AND diary.time<?",
                        new String[]{Long.toString(twoWeeksAgo), Long.toString(oneWeekAgo)}, "diary.time ASC");

        if (c == null)
        {
            previousAverage = -1;
            previousCount = 0;
        }
        else
        {
            previousAverage = averageAbsDifference(c);
            previousCount = c.getCount();

            c.close();
        }
    }

    public int getCurrentCount()
    {
        return currentCount;
    }

    public int getPreviousCount()
    {
        return previousCount;
    }

    public float getAverageDifference()
    {
        // Returns -1 unless both averages are above zero. For example, a current average of 12.5
        // and a previous one of 20 give -7.5, meaning the last week's guesses were closer.
        if ((currentAverage <= 0) || (previousAverage <= 0))
            return -1f;

        return currentAverage - previousAverage;
    }

    public float getCurrentAverage()
    {
        return currentAverage;
    }

    public float getPreviousAverage()
    {
        return previousAverage;
    }

    private static float averageAbsDifference(@NonNull final Cursor c)
    {
        final int count = c.getCount();

        // An empty window gives -1, which avoids dividing by zero.
        if (count == 0)
            return -1;

        int sum = 0;

        // Columns 1 and 2 of joinProjection are compared per row. For example, rows (120, 100) and
        // (90, 110) give (20 + 20) / 2 = 20.
        while (c.moveToNext())
            sum += Math.abs(c.getInt(1) - c.getInt(2));

        return (float) sum / (float) count;
    }

    private final int currentCount;
    private final int previousCount;
    private final float currentAverage;
    private final float previousAverage;
}
