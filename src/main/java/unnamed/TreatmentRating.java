/*
 * Stores and reads treatment scores for each diary entry. toContentValues asks EntryScorer for a
 * sparse array of points by category and maps its keys onto rating columns. insertInto writes
 * those values either through the content provider or directly into a given database. queryRatings
 * fetches points for a time range through a URI that embeds both bounds, and sumPoints adds them
 * up.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;

public class TreatmentRating {
	public static final String joinClause = "rating" + DiaryProvider.decodedString + "diary ON (diary._id=rating.diary_entry_id)";

	public static final String[] ratingProjection = {"diary_entry_id", "points"};
	/**
	 * The table-qualified names suit queries over joinClause, where diary.time adds the entry's
	 * time as the last column.
	 */
	static final String[] ratingProjectionWithTime = {"rating.diary_entry_id", "rating.points", "diary.time"};
	public static final String[] pointsProjection = {
			"diary_entry_id",
			"points",

			"points_measurement_bloodsugar",
			"points_measurement_other",
			"points_injections",
			"points_meals",
			"points_sports",
			"points_guesses",
			"points_ohter"
	};
	static final String[] pointsProjectionWithTime = {
			"rating.diary_entry_id",
			"rating.points",

			"points_measurement_bloodsugar",
			"points_measurement_other",
			"points_injections",
			"points_meals",
			"points_sports",
			"points_guesses",
			"points_ohter",

			"diary.time"
	};

	public static final Uri contentUri = Uri.parse("content://com.example.diabetescoach.free.diary_provider/treatment_rating");

	public static int sumPoints(@NonNull Context context, long fromTime, long toTime) {
		Cursor pointsCursor = TreatmentRating.queryRatings(context, fromTime, toTime);

		int sumPoints = 0;
		if (pointsCursor != null) {
			if (pointsCursor.moveToFirst()) {
				do {
					// Column 1 is "points" in ratingProjection, which queryRatings requests.
					sumPoints += pointsCursor.getInt(1);
				} while (pointsCursor.moveToNext());

				// The cursor is closed on both the filled and the empty branch.
				pointsCursor.close();
			} else
				pointsCursor.close();
		}

		// Returns 0 when the provider yields a null cursor or no rows.
		return sumPoints;
	}

	@Nullable
	public static Cursor queryRatings(@NonNull Context context, long fromTime, long toTime) {
		// Both bounds become path segments, so 1000 to 2000 queries
		// .../treatment_rating/1000/2000.
		return context.getContentResolver().query(contentUri.buildUpon().appendEncodedPath(Long.toString(fromTime)).appendEncodedPath(Long.toString(toTime)).build(), ratingProjection, null, null, null);
	}

	@Nullable
	public static ContentValues toContentValues(@NonNull Context context, @NonNull DiaryEntry diaryEntry, @Nullable SQLiteDatabase db) {
		long diaryEntryId = diaryEntry.getRowId();
		ContentValues result = null;
		// A negative row id means the entry has no stored row; null is returned and the caller
		// then inserts null values.
		if (diaryEntryId >= 0) {
			SparseIntArray pointsSparse = EntryScorer.computeEntryStats(context, diaryEntry, db);

			// The 2 is only an initial capacity; the map grows to hold all nine columns.
			result = new ContentValues(2);
			result.put("diary_entry_id", diaryEntryId);
			// Key 0 holds the total; keys 1 to 6 and 10 hold the categories, and
			// SparseIntArray.get returns 0 for any key the scorer did not set.
			result.put("points", pointsSparse.get(0));

			result.put("points_measurement_bloodsugar", pointsSparse.get(1));
			result.put("points_measurement_other", pointsSparse.get(2));
			result.put("points_injections", pointsSparse.get(3));
			result.put("points_meals", pointsSparse.get(4));
			result.put("points_sports", pointsSparse.get(5));
			result.put("points_guesses", pointsSparse.get(6));
			result.put("points_ohter", pointsSparse.get(10));
		}

		return result;
	}

	@Nullable
	public static Uri insert2(@NonNull Context context, @NonNull DiaryEntry diaryEntry) {
		// Passes no database, so the insert always goes through the content provider.
		return insertInto(context, diaryEntry, null);
	}

	@Nullable
	public static Uri insertInto(@NonNull Context context, @NonNull DiaryEntry diaryEntry, @Nullable SQLiteDatabase db) {
		Uri result = null;
		// Only the provider path sets the returned Uri; the direct db insert leaves result null
		// and discards the row id.
		if (db == null)
			result = context.getContentResolver().insert(contentUri, toContentValues(context, diaryEntry, null));
		else
			db.insert("rating", null, toContentValues(context, diaryEntry, db));
		return result;
	}
}
