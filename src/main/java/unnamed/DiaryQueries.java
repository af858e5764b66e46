/*
 * Builds content-provider queries against a diary table, and defines the column projections the
 * readers depend on. Two private helpers share one filter for rows with a positive weight and an
 * optional time window. The public weight lookups use them, asking for the newest match with a
 * one-row limit. Other methods check whether any weight exists, and find the sports entry whose
 * time span covers a given instant.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class DiaryQueries
{
	/**
	 * last_modified becomes epoch milliseconds via strftime('%s')*1000, and carbohydrates is the
	 * sum of the three GI parts, with IFNULL making a null part count as 0.
	 */
	public static final String[] DIARY_PROJECTION = new String[]
	{
		"_id",
		"time",
		"strftime('%s',last_modified)*1000",
		"energy",
		"(IFNULL(carbohydrates_high_gi,0)+IFNULL(carbohydrates_medium_gi,0)+IFNULL(carbohydrates_low_gi,0)) AS carbohydrates",
		"carbohydrates_high_gi",
		"carbohydrates_medium_gi",
		"carbohydrates_low_gi",
		"fat",
		"protein",
		"fiber",
		"sports",
		"sports_duration",
		"weight",
		"comment"
	};

	/**
	 * Readers depend on column order: in each projection below, index 1 is time.
	 */
	public static final String[] ID_TIME_PROJECTION = new String[] { "_id", "time" };
	public static final String[] ENERGY_PROJECTION = new String[]
	{
		"_id",
		"time",
		"energy"
	};
	public static final String[] WEIGHT_PROJECTION = new String[]
	{
		"_id",
		"time",
		"weight"
	};
	public static final String[] SPORTS_PROJECTION = new String[]
	{
		"_id",
		"time",
		"sports",
		"sports_duration"
	};

	public static Uri diaryUri(String authority)
	{
		return Uri.parse("content://" + authority + "/diary");
	}

	/**
	 * Passing -1 as fromTime leaves the lower bound open, so this returns the weight of the most
	 * recent entry at or before until, or defaultWeight if none exists.
	 */
	public static float getLatestWeight(Context context, Uri diaryUri, long until, float defaultWeight)
	{
		return queryWeight(context, diaryUri, -1, until, "time DESC", defaultWeight);
	}

	public static IdAmountPair getLatestWeightEntry(Context context, Uri diaryUri, long until)
	{
		return queryWeightEntry(context, diaryUri, -1, until, "time DESC");
	}

	private static float queryWeight(Context context, Uri diaryUri, long fromTime, long toTime, String sortOrder, float defaultWeight)
	{
		final ContentResolver resolver = context.getContentResolver();
		// A negative bound is left out of the filter. For example, fromTime -1 and toTime 5000
		// give "weight NOT NULL AND weight>0 AND time<=?" with args {"5000"}, and both negative
		// give the always-true "1=1" with null args. The one-row limit rides on the end of the
		// sort order string.
		Cursor c = resolver.query(diaryUri,
				WEIGHT_PROJECTION,
				"weight NOT NULL AND weight>0 AND " +
						(toTime < 0
								? (fromTime < 0
								? "1=1" :
								"time>=?")
								: (fromTime < 0
								? "time<=?"
								: "time>=? AND time<=?")),
				(toTime < 0
						? (fromTime < 0
						? null :
						new String[] { Long.toString(fromTime) })
						: (fromTime < 0
						? new String[] { Long.toString(toTime) }
						: new String[] { Long.toString(fromTime), Long.toString(toTime) })),
				sortOrder + " LIMIT 1");
		if(c != null)
		{
			// Index 2 is weight in WEIGHT_PROJECTION; with no matching row, defaultWeight is
			// returned unchanged.
			if(c.moveToFirst())
				defaultWeight = c.getFloat(2);
			c.close();
		}
		return defaultWeight;
	}

	private static IdAmountPair queryWeightEntry(Context context, Uri diaryUri, long fromTime, long toTime, String sortOrder)
	{
		final ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(diaryUri,
				WEIGHT_PROJECTION,
				"weight NOT NULL AND weight>0 AND " +
						(toTime < 0
								? (fromTime < 0
								? "1=1" :
								"time>=?")
								: (fromTime < 0
								? "time<=?"
								: "time>=? AND time<=?")),
				(toTime < 0
						? (fromTime < 0
						? null :
						new String[] { Long.toString(fromTime) })
						: (fromTime < 0
						? new String[] { Long.toString(toTime) }
						: new String[] { Long.toString(fromTime), Long.toString(toTime) })),
				sortOrder + " LIMIT 1");
		final IdAmountPair result;
		if(c == null)
		{
			result = null;
		}
		else
		{
			// The pair is built from the time column (index 1) and the weight (index 2), not from
			// _id; null means the query failed or no row matched.
			result = c.moveToFirst() ? new IdAmountPair(c.getLong(1), c.getFloat(2)) : null;
			c.close();
		}
		return result;
	}

	public static boolean hasWeightEntries(final Context context, final Uri diaryUri)
	{
		final ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(diaryUri,
				WEIGHT_PROJECTION,
				"weight NOT NULL AND weight>0",
						null,
						"time ASC LIMIT 1");
		boolean hasEntries = false;
		if(c != null)
		{
			// The one-row limit means the count is 0 or 1, and a failed query counts as no
			// entries.
			hasEntries = c.getCount() > 0;
			c.close();
		}
		return hasEntries;
	}

	public static BolusEntry getSportAt(Context context, Uri diaryUri, long timePosition)
	{
		BolusEntry result = null;
		final String tp = Long.toString(timePosition);
		final ContentResolver cr = context.getContentResolver();
		// the sports entry is active from its time until time + duration (minutes)
		final Cursor cursor = cr.query(diaryUri,
									   SPORTS_PROJECTION,
									   "sports NOT NULL AND sports_duration NOT NULL AND time<=" + tp + " AND (time+60000*sports_duration)>=" + tp,
									   null,
									   "time DESC LIMIT 1");
		if(cursor != null)
		{
			if(cursor.moveToFirst())
				result = BolusEntry.create(cursor.getLong(1), cursor.getString(2), cursor.getInt(3));
			cursor.close();
		}
		return result;
	}
}
