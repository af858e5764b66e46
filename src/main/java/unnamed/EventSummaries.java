package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Queries for {@link EventSummary} and {@link DataPoint}s
 */
public final class EventSummaries {

	/**
	 * Helper method which queries the database and returns a collection of all DataPoints within
	 * the timespan given as parameters.
	 *
	 * @param c Context to access database
	 * @param fromTime Start of timespan (inclusive)
	 * @param toTime End of timespan (inclusive)
	 * @return a {@link Collection} of {@link DataPoint}s OR {@code null}
	 */
	@Nullable
	public static Collection<DataPoint> queryEvents(@NonNull final Context c, final long fromTime, final long toTime) {
		final Cursor cr = c.getContentResolver().query(
				PostprandialContract.contentUri, PostprandialContract.projection,
				"a.time>=? AND a.time<=?",
				new String[] {Long.toString(fromTime), Long.toString(toTime)},
				"a.time ASC"
		);
		if(cr == null) return null;
		Collection<DataPoint> events = new ArrayList<>(cr.getCount());
		while(cr.moveToNext()) {
			events.add(new DataPoint(
					cr.getLong(0),
					cr.getInt(1),
					cr.getFloat(2),
					cr.getFloat(3),
					cr.getFloat(4),
					cr.getLong(5),
					cr.getInt(6)
			));
		}
		cr.close();
		return events;
	}

	/**
	 * Query the database and summarize the results
	 *
	 * @param c {@link Context} used to find the ContentProvider
	 * @param fromTime Start of time span (inclusive)
	 * @param toTime End of time span (inclusive)
	 * @return an EventSummary instance OR {@code null}
	 */
	@Nullable
	public static EventSummary summarizeRange(@NonNull final Context c, final long fromTime, final long toTime) {
		Collection<DataPoint> events = queryEvents(c, fromTime, toTime);
		if(events == null) return null;
		else return summarize(events);
	}

	@NonNull
	public static EventSummary summarize(@NonNull final Collection<DataPoint> events) {
		long sum = 0L;
		int min = Integer.MAX_VALUE, max = 0;
		for(DataPoint event : events) {
			int p = event.getValue();
			if(p < min) min = p;
			sum += p;
			if(p > max) max = p;
		}
		final int count = events.size();
		return new EventSummary(count, (float) sum / (float) count, min, max);
	}

}
