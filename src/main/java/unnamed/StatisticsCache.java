/*
 * Writes, reads and clears per-day, per-day-part bloodsugar statistics rows through the provider's
 * statistics cache URI. Rows are inserted one at a time, either with zeroed counts and a min and
 * max of -1 or with full values. loadAverages folds a range of consecutive cached days into a
 * caller-supplied CorrectedAverages. When the folded result for a range that reaches its last day
 * fails a sign check, loadAverages wipes the whole cache with deleteAll, so later reads find
 * nothing until rows are inserted again.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.diabetes.CorrectedAverages;
import com.bralatia.diabetescoach.diabetes.DayPart;

/**
 * Holds the database column names of the statistics cache
 */
public final class StatisticsCache
{
    // column names
    public final static String[] projection =
            {
                    "day",                              // LONG
                    "day_part",                         // INT
                    "bloodsugar_sample_count",          // LONG
                    "bloodsugar_sample_total_weight",   // FLOAT
                    "bloodsugar_sample_min",            // INT
                    "bloodsugar_sample_max",            // INT
                    "bloodsugar_sample_sum",            // LONG
                    "bloodsugar_sample_sum_squares",    // LONG
                    "bloodsugar_samples_very_low",      // LONG
                    "bloodsugar_samples_low",           // LONG
                    "bloodsugar_samples_good",          // LONG
                    "bloodsugar_samples_high",          // LONG
                    "bloodsugar_samples_very_high",     // LONG
            };

    // URIs exported by the provider
    public final static Uri contentUri = Uri.parse("content://com.example.diabetescoach.free.diary_provider/statistics_cache");

    @Nullable
    public static Uri insertDefaultStatistics(@NonNull final Context context, long day, @NonNull DayPart dayPart)
    {
        // Count, weight, sum, sum of squares and all five class counts are 0, and min and max are
        // -1.
        return insertStatistics(context, day, dayPart, 0, 0, -1, -1, 0, 0, 0, 0, 0, 0, 0);
    }

    @Nullable
    public static Uri insertStatistics(@NonNull final Context context,
                                       long day, @NonNull DayPart dayPart,
                                       long bloodsugarCount, float bloodsugarTotalWeight,
                                       int bloodsugarMin, int bloodsugarMax,
                                       long bloodsugarSum, long bloodsugarSumSquares,
                                       long bloodsugarVeryLow, long bloodsugarLow,
                                       long bloodsugarGood, long bloodsugarHigh,
                                       long bloodsugarVeryHigh)
    {
        try
        {
            // this adds the statistics to the database
            ContentValues values = new ContentValues(13);

            values.put("day", day);
            // The day part is stored as its enum ordinal, so reordering the DayPart constants
            // would change what existing rows mean; loadAverages filters on the same ordinal.
            values.put("day_part", dayPart.ordinal());
            values.put("bloodsugar_sample_count", bloodsugarCount);
            values.put("bloodsugar_sample_total_weight", bloodsugarTotalWeight);
            values.put("bloodsugar_sample_min", bloodsugarMin);
            values.put("bloodsugar_sample_max", bloodsugarMax);
            values.put("bloodsugar_sample_sum", bloodsugarSum);
            values.put("bloodsugar_sample_sum_squares", bloodsugarSumSquares);
            values.put("bloodsugar_samples_very_low", bloodsugarVeryLow);
            values.put("bloodsugar_samples_low", bloodsugarLow);
            values.put("bloodsugar_samples_good", bloodsugarGood);
            values.put("bloodsugar_samples_high", bloodsugarHigh);
            values.put("bloodsugar_samples_very_high", bloodsugarVeryHigh);

            // An SQLiteException thrown during the insert is swallowed and reported to the caller
            // as a null URI.
            return context.getContentResolver().insert(contentUri, values);
        }
        catch (SQLiteException ex)
        {
            return null;
        }
    }

    public static int deleteAll(@NonNull Context context)
    {
        // There is no selection, so every cached row of every day and day part is removed; the
        // result is the provider's count of deleted rows.
        return context.getContentResolver().delete(contentUri, null, null);
    }

    @Nullable
    public static CorrectedAverages loadAverages(@NonNull final Context context, @NonNull final CorrectedAverages summary, final long firstDay, final long lastDay, @NonNull DayPart dayPart)
    {
        // Rows come sorted by day, so the gap check below can compare each day with the one read
        // just before it.
        final Cursor c = context.getContentResolver().query(contentUri, projection, "day>=? AND day<=? AND day_part=?", new String[]
                {
                        Long.toString(firstDay), Long.toString(lastDay), Integer.toString(dayPart.ordinal())
                }, "day ASC");

        if (c == null)
            return null;
        else if (!c.moveToFirst())
        {
            c.close();
            return null;
        }

        // The summary is started at firstDay even when the first cached day is later.
        summary.setStart(firstDay);
        long lastDayRead = -1;

        while (true)
        {
            // read cache data
            final long currentDay = c.getLong(0);

            // lastDayRead starts at -1, so the first row never counts as a gap; later, rows for
            // day D and D plus two days differ by more than DAY_IN_MILLIS, so reading stops and
            // only the days before the gap are kept.
            if ((lastDayRead > 0) && (currentDay - lastDayRead > DateUtils.DAY_IN_MILLIS))
            {
                // a day is missing in the cache: stop here
                c.close();

                summary.finish();

                // A summary with no samples is reported as null rather than returned empty.
                if (summary.getTotalCount() <= 0)
                    return null;
                else
                    return summary;
            }

            // merge statistics
            summary.mergeSummary(currentDay,                    // day
                    c.getFloat(3),                              // totalWeight
                    c.getInt(4),                                // min
                    c.getInt(5),                                // max
                    c.getLong(6),                               // sum
                    c.getLong(7),                               // sumSquares
                    c.getLong(8),                               // veryLow
                    c.getLong(9),                               // low
                    c.getLong(10),                              // good
                    c.getLong(11),                              // high
                    c.getLong(12));                             // veryHigh

            lastDayRead = currentDay;

            if (!c.moveToNext())
            {
                c.close();

                summary.finish();

                // Once the cursor is exhausted, a negative last day gives null; a last day before
                // lastDay means the cache ends early, and that partial summary is returned only if
                // it holds samples.
                if (currentDay < 0)
                    return null;
                else if (currentDay < lastDay)
                {
                    if (summary.getTotalCount() <= 0)
                        return null; // empty summary

                    return summary;
                }

                // check if the summary is valid, otherwise invalidate the table and return null
                else if ((summary.getGlucoseSum() < 0) || (summary.getAverage() < 0))
                {
                    deleteAll(context);

                    return null;
                }
                else
                    return summary;
            }
        }
    }
}
