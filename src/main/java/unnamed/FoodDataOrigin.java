/*
 * Immutable description of where food data came from, built either locally as a custom origin or
 * from the first row of a content provider query. PROJECTION's column order matches the indexes
 * fromUri reads from the cursor, and contentUri builds the data_origin address for a given
 * authority.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FoodDataOrigin {
	/**
	 * Order matters: fromUri reads these columns by position 0 to 5, so reordering them shifts
	 * every field.
	 */
	public static final String[] PROJECTION = new String[] {
			"_id", "name",
			"copyright", "version",
			"url", "last_updated", };

	private final long originId;
	private final String name;
	private final String copyright;
	private final String version;
	private final String url;
	private final long lastUpdated;

	public static Uri contentUri(String authority) {
		return Uri.parse("content://" + authority + "/food/data_origin");
	}

	public static FoodDataOrigin createCustom(Context context) {
		return new FoodDataOrigin(1000, context.getString(ResourceIds.food_origin_custom), null, null, null,
				System.currentTimeMillis());
	}

	public static FoodDataOrigin fromUri(Context context, Uri dataOriginUri) {
		Cursor cursor;
		try {
			// Rows are sorted by ascending _id, so the first row read is the one with the lowest
			// id; a thrown exception or a null cursor makes fromUri return null.
			cursor = context.getContentResolver().query(dataOriginUri, PROJECTION, null, null, "_id ASC");
			if (cursor == null)
				return null;
		} catch (Exception e) {
			return null;
		}

		FoodDataOrigin includedDataOrigin;
		// An empty result also yields null, and the cursor is closed on both branches.
		if (!cursor.moveToFirst()) {
			includedDataOrigin = null;
			cursor.close();
		} else {
			String name = cursor.getString(1);
			// A row whose name column is null still gets a non-null name.
			if (name == null)
				name = "FAIL";
			includedDataOrigin = new FoodDataOrigin(cursor.getLong(0), name,
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getLong(5));
			cursor.close();
		}

		return includedDataOrigin;
	}

	public FoodDataOrigin(long originId, String name, String copyright,
			String version, String url, long lastUpdated) {

		super();

		this.originId = originId;
		this.name = name;
		this.copyright = copyright;
		this.version = version;
		this.url = url;
		this.lastUpdated = lastUpdated;
	}

	public String getName() {
		return this.name;
	}

	public String getCopyright() {
		return this.copyright;
	}

	public String getVersion() {
		return this.version;
	}

	public String getUrl() {
		return this.url;
	}
}
