/*
 * Exposes the app's default shared preferences for reading through a content provider. query
 * returns a one-row cursor whose columns are the requested keys and whose cells are the stored
 * values. insert, update and delete always throw.
 */
package com.bralatia.diabetescoach.free;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public class PreferencesProvider
		extends ContentProvider {
	@SuppressWarnings("RedundantTypeArguments")
	@Override
	@Nullable
	public Cursor query(@NonNull final Uri uri,
						@Nullable final String[] projection, final String ignore,
						final String[] ignore2, final String ignore3) {
		final Cursor cursor;
		// A null projection, or a provider without a context, yields a null cursor rather than an
		// empty one.
		if (projection == null || getContext() == null) {
			cursor = null;
		} else {
			// The matcher is rebuilt on every query. Only the "preferences" path on this authority
			// maps to code 1; any other URI returns null.
			final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI("com.example.diabetescoach.free.preference_provider", "preferences",
					1);
			if (uriMatcher.match(uri) != 1) {
				cursor = null;
			} else {
				final Map<String, ?> settings = PreferenceManager
						.getDefaultSharedPreferences(getContext()).getAll();
				if (settings == null) {
					cursor = null;
				} else {
					final String[] columns = new String[projection.length];
					final Object[] values = new Object[projection.length];
					int i = 0;
					// Columns keep the projection's order. A key with no stored setting gives a
					// null cell, so a projection of a and b with only a saved yields the row
					// [value of a, null].
					for (final String key : projection) {
						columns[i] = key;
						values[i] = settings.get(key);
						++i;
					}
					// The capacity of 1 matches the single row added next.
					cursor = new MatrixCursor(columns, 1);
					((MatrixCursor) cursor).addRow(values);
				}
			}
		}
		return cursor;
	}

	@Override
	public int delete(final Uri uri, final String s, final String[] args) {
		throw new UnsupportedOperationException("Not allowed");
	}

	@Override
	@NonNull
	public String getType(@NonNull final Uri uri) {
		return "application/xml";
	}

	@Override
	@NonNull
	public Uri insert(@NonNull final Uri uri, final ContentValues values) {
		throw new UnsupportedOperationException("Not allowed");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int update(final Uri uri, final ContentValues values,
					  final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException("Not allowed");
	}
}
