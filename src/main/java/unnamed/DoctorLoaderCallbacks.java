/*
 * Loader callbacks that query every Doctor row, ordered by _id ascending, and hand the resulting
 * cursor to a DoctorListAdapter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

final class DoctorLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	final Context context;
	final DoctorListAdapter adapter;

	DoctorLoaderCallbacks(Context pContext, DoctorListAdapter pAdapter) {
		context = pContext;
		adapter = pAdapter;
	}

	@Override
	public Loader onCreateLoader(int pId, Bundle pArgs) {
		return createLoader(pId, pArgs);
	}

	@Override
	public void onLoadFinished(Loader pLoader, Object pData) {
		setCursor(pLoader, (Cursor) pData);
	}

	/**
	 * Ignores the id and bundle, so every loader this creates runs the same query.
	 */
	public CursorLoader createLoader(int i, Bundle bundle) {
		return new CursorLoader(context, Doctor.contentUri, Doctor.projection, null, null, "_id ASC");
	}

	/**
	 * From API 11, swapCursor installs the new cursor without closing the old one, which the
	 * loader manages; older versions use changeCursor, which closes it.
	 */
	public void setCursor(Loader<Cursor> loader, Cursor cursor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adapter.swapCursor(cursor);
		} else {
			adapter.changeCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader pLoader) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adapter.swapCursor(null);
		} else {
			adapter.changeCursor(null);
		}
	}
}
