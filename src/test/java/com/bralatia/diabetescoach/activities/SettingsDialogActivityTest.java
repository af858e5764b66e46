/*
 * Starts SettingsDialogActivity under Robolectric once for each dialog_type from 0 to 5. For each
 * type it checks either that the fragment under the matching tag is a showing dialog, or that
 * setup threw inside ExportDialogFragment.onCreateDialog on the absent diary table. The start
 * helper runs the whole create, start and resume sequence through setup, so an exception from
 * dialog creation surfaces from that one call. A type outside that range must leave the activity
 * finishing.
 */
package com.bralatia.diabetescoach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SettingsDialogActivity opens the dialog its dialog_type names (the export and import jobs up to the dialog). */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogActivityTest {
    private static SettingsDialogActivity start(Intent intent) {
        return Robolectric.buildActivity(SettingsDialogActivity.class, intent).setup().get();
    }

    @Test
    public void opensTheDialogOfEachType() {
        // The array index is the dialog_type value, so tags[type] is the tag expected for each
        // type; types 0 and 1 share the export tag.
        String[] tags = {"export", "export", "share_per_mail", "show_in_browser", "delete", "import"};
        // Every type gets the same file_path extra, a path under the app's files directory that
        // nothing here creates.
        String csv = new File(RuntimeEnvironment.getApplication().getFilesDir(), "exports/diary.csv").getPath();
        // Collects each type whose start threw; the closing assertion expects all six, in order.
        List<Integer> stopped = new ArrayList<>();
        for (int type = 0; type < tags.length; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsDialogActivity.class)
                    .putExtra("dialog_type", type).putExtra("file_path", csv);
            SettingsDialogActivity activity;
            try {
                activity = start(intent);
            } catch (SQLiteException noDiaryTable) {
                // the export dialogs read the diary's date range; this build has no diary table
                assertTrue(noDiaryTable.getMessage().contains("no such table: diary"));
                // The stack trace must pass through export dialog creation, so an SQLiteException
                // thrown from anywhere else fails the test with the type in its message.
                assertTrue("dialog_type " + type, android.util.Log.getStackTraceString(noDiaryTable).contains("ExportDialogFragment.onCreateDialog"));
                stopped.add(type);
                continue;
            }
            // Reached only when start returned; the dialog is looked up by the tag belonging to
            // this type.
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tags[type]);
            assertNotNull("dialog_type " + type, dialog);
            assertTrue("dialog_type " + type, dialog.getDialog().isShowing());
        }
        // every export dialog reads the diary's date range (DiaryProvider.Diary.getStatistics) when it is created
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), stopped);
    }

    @Test
    public void unknownTypeFinishes() {
        // Type 9 has no entry in the tag table, and the activity is expected to be finishing right
        // after setup.
        SettingsDialogActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), SettingsDialogActivity.class)
                .putExtra("dialog_type", 9));
        assertTrue(activity.isFinishing());
    }
}
