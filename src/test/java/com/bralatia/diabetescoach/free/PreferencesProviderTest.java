/*
 * Queries and changes the app's preference content provider through a ContentResolver. A query
 * with a projection must return one row whose columns are the default shared-preference values for
 * those keys in projection order, with null for a key that was never stored. A null projection or
 * a different path yields a null cursor. Insert, update and delete must each throw
 * UnsupportedOperationException.
 */
package com.bralatia.diabetescoach.free;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L3: other apps read the settings through the manifest's preference provider. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesProviderTest {
    /**
     * Authority and path of the provider; a different path under the same authority must answer
     * null.
     */
    private static final Uri PREFERENCES = Uri.parse("content://com.example.diabetescoach.free.preference_provider/preferences");

    @Test
    public void answersTheRequestedKeysInOneRow() {
        Application app = RuntimeEnvironment.getApplication();
        // apply updates the in-memory preferences at once, so the query that follows already sees
        // both values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("default_bloodsugar_unit", "MILLI_MOL_PER_LITER").putInt("launch_count", 7).apply();
        ContentResolver resolver = app.getContentResolver();

        // The projection names preference keys rather than columns; the third key was never
        // stored.
        Cursor cursor = resolver.query(PREFERENCES, new String[]{"default_bloodsugar_unit", "launch_count", "missing"}, null, null, null);

        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("MILLI_MOL_PER_LITER", cursor.getString(0));
        assertEquals(7, cursor.getInt(1));
        // A key with no stored value gives a null column instead of an error or a missing column.
        assertTrue(cursor.isNull(2));
        // Without a projection there are no keys to answer, and the provider returns null instead
        // of an empty cursor.
        assertNull(resolver.query(PREFERENCES, null, null, null, null));
        assertNull(resolver.query(Uri.parse("content://com.example.diabetescoach.free.preference_provider/other"), new String[]{"a"}, null, null, null));
    }

    @Test
    public void refusesEveryChange() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each change must throw; fail() marks the case where a call returns normally.
        try {
            resolver.insert(PREFERENCES, new ContentValues());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.update(PREFERENCES, new ContentValues(), null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.delete(PREFERENCES, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
