/*
 * StatsListener that stores each reported day's figures in StatisticsCache under a fixed day part.
 * A non-positive cv stores a default row in place of the figures.
 */
package unnamed;

import android.content.Context;

import com.bralatia.diabetescoach.diabetes.DayPart;

public final class DayPartStatsSink implements StatsListener {
	final Context context;
	final DayPart dayPart;

	public DayPartStatsSink(Context context, DayPart p) {
		this.context = context;
		this.dayPart = p;
	}

	@Override
	public void onStats(long day, float cv, int first, int last, long sum, long sumSq, long i1, long i2, long i3, long i4, long i5) {
		if (cv <= 0f) {
			StatisticsCache.insertDefaultStatistics(context, day, dayPart);
		} else {
			// The count stored is the sum of the five longs; for example, 2+3+10+1+0 gives 16.
			StatisticsCache.insertStatistics(context, day, dayPart, i1 + i2 + i3 + i4 + i5, cv, first, last, sum, sumSq, i1, i2, i3, i4, i5);
		}

	}
}
