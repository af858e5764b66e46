package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Queries of other apps' food providers that never return null: an empty cursor or version stands in for a missing answer.
 */
public final class EmptyCursors {

	/**
	 * Answer of the "info" URI of a food provider that tells no data version: the version columns without a row.
	 */
	public static final MatrixCursor INFO_CURSOR = new MatrixCursor(DataVersion.columnNames, 0);

	private EmptyCursors() {
	}

	/**
	 * @return the food ids of the food provider with the given authority, or an empty cursor if it does not answer
	 */
	@NonNull
	public static Cursor query(@NonNull Context context, @NonNull String authority) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(FoodContract.buildFoodsUri(authority), FoodContract.idProjection, null, null, null);
		} catch (Exception e) {
			Log.w("EmptyCursors", "query() Food provider " + authority + " failed: " + e.getMessage());
		}
		return cursor != null ? cursor : new MatrixCursor(FoodContract.idProjection, 0);
	}

	/**
	 * @return the data version that the food provider of the given package tells through its "info" URI,
	 * or version 0 if the package has no such provider or it tells none
	 */
	@NonNull
	public static DataVersion getInfo(@NonNull Context context, @NonNull String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
			if (packageInfo.providers != null) {
				for (ProviderInfo provider : packageInfo.providers) {
					if (provider.authority != null && provider.authority.endsWith(".food_provider")) {
						Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + provider.authority + "/info"), DataVersion.columnNames, null, null, null);
						if (cursor != null) {
							try {
								if (cursor.moveToFirst()) {
									return new DataVersion(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
								}
							} finally {
								cursor.close();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.w("EmptyCursors", "getInfo() No food provider info from " + packageName + ": " + e.getMessage());
		}
		return new DataVersion(0, -1, -1);
	}
}
