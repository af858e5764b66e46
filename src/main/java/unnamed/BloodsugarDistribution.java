/*
 * Tallies diary bloodsugar rows from the provider's distribution URI into five classes chosen by a
 * classifier, then turns those tallies into percentages; getPercentages builds on getCounts, which
 * runs the only query.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * This class holds methods dealing with the distribution of bloodsugar values over the five ranges of a basis
 */
public final class BloodsugarDistribution
{
    // column names in the order fetched
    public final static String[] projection = {"(bloodsugar/5)*5 AS range_begin", "COUNT(*)"};       // INT (0), INT (1)

    // URIs exported by the provider
    public static final Uri contentUri = Uri.parse("content://com.example.diabetescoach.free.diary_provider/distribution");

    @NonNull
    public static float[] getPercentages(@NonNull final Context context, @NonNull final BloodSugarClassifier basis, @Nullable final String where, @Nullable final String[] args)
    {
        // Any row whose class index is -1 is left out of both the counts and the total, so the
        // shares are of classified rows only.
        final int[] counts = getCounts(context, basis, where, args);
        int total = 0;

        for (int i = 0; i < 5; i++)
            total += counts[i];

        final float[] percentages = new float[5];

        for (int i = 0; i < 5; i++)
            percentages[i] = total == 0 ? 0f : 100f * counts[i] / total;

        return percentages;
    }

    @NonNull
    public static int[] getCounts(@NonNull final Context context, @NonNull final BloodSugarClassifier basis, @Nullable final String where, @Nullable final String[] args)
    {
        final int[] counts = new int[5];
        Arrays.fill(counts, 0);

        final Cursor c = context.getContentResolver().query(contentUri, projection, where, args, "bloodsugar/5 ASC");

        if (c != null)
        {
            if (c.moveToFirst())
            {
                do
                {
                    // Each row carries a range start in column 0 and a count in column 1; the
                    // start is classified, and that row's whole count is added to the matching
                    // class.
                    final int which = basis.getIndex((float) c.getInt(0));

                    if (which != -1)
                        counts[which] += c.getInt(1);
                }
                while (c.moveToNext());
            }

            c.close();
        }

        return counts;
    }
}
