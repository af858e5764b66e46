package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.Reminder;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import static org.junit.Assert.assertFalse;
import java.util.Date;

/**
 * The entry editor, started the way MainActivity's add action starts it. The diary database has no tables here,
 * so the editor's form stops where it first reads the diary (the latest basal rate), and the coach advice is not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryEditorTest {
    @Test
    public void addActionOpensTheEditorUpToTheMissingDiaryTables() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.openDiaryEntry(host);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(EditDiaryEntryActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<EditDiaryEntryActivity> controller = Robolectric.buildActivity(EditDiaryEntryActivity.class, intent);
        try {
            controller.setup();
            fail("the form reads the diary's basis_rate table, which does not exist here");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: basis_rate"));
        }
        EditDiaryEntryActivity editor = controller.get();
        // the toolbar is the action bar, and the editor's pager fragment is in place
        assertSame(editor.findViewById(R.id.action_bar), editor.findViewById(R.id.action_bar_container).findViewById(R.id.action_bar));
        assertNotNull(editor.getSupportActionBar());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof EditDiaryEntryFragment2);
    }

    @Test
    public void bloodsugarGuessIsKeptInMgdl() {
        useMmolPerLiter();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.openDiaryEntry(host);
        EditDiaryEntryFragment2 editor = openUpToTheDiary(Shadows.shadowOf(host).getNextStartedActivity());
        EditDiaryEntryFragment form = (EditDiaryEntryFragment) editor.getChildFragmentManager().getFragments().get(0);

        // the guess button's listener (set on it once the form has read the diary)
        new ActionClickListener2(form).onClick(form.viewHolder.guessBloodsugar);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("7.5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(135, editor.getGuessedBloodsugar());
    }

    /** A measurement after a guess: the result names how far the guess was off, not the blood sugar. */
    @Test
    public void guessResultSaysHowFarTheGuessWasOff() {
        EditDiaryEntryFragment2 editor = openNewEntryEditor();
        EntryForm form = ((EditDiaryEntryFragment) editor.getChildFragmentManager().getFragments().get(0)).viewHolder;
        editor.setGuessedBloodsugar(135);

        form.bloodsugar.setText("150");
        form.useBloodsugar.setChecked(true);
        try { // the save reads the fields (the form's own listeners stay off where its build stopped)
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        } catch (SQLiteException afterTheGuessResultTheMealTagReadsTheDiaryTable) {
        }
        assertEquals("Great guess! You were off by 15 mg/dl.",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The editor opened from a basal rate test reminder refuses a too high blood sugar, named in the user's unit. */
    @Test
    public void basalRateTestRefusalShowsTheBloodsugarInTheUserUnit() {
        useMmolPerLiter();
        Application app = RuntimeEnvironment.getApplication();
        Intent follow = new Reminder(app, ReminderType.MEASURE_BLOODSUGAR_FOR_BASIS_RATE_TEST, System.currentTimeMillis())
                .createFollowIntent();
        EditDiaryEntryFragment2 editor = openUpToTheDiary(follow);
        EntryForm form = ((EditDiaryEntryFragment) editor.getChildFragmentManager().getFragments().get(0)).viewHolder;
        form.useBloodsugar.setChecked(true);
        form.bloodsugar.setText("14");

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(app.getString(R.string.coach_message_basis_rate_test_cancelled_too_high_bloodsugar, "14 mmol/l"),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void useMmolPerLiter() {
        Settings2.reset(); // the settings singleton would still hold an earlier test's preferences
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default_bloodsugar_unit", BloodsugarUnit.MILLI_MOL_PER_LITER.name()).commit();
    }

    /** A new entry's editor, opened the way MainActivity's add action opens it, with the settings read afresh. */
    @Test
    public void medicationDialogNamesTheBloodPressureGroupOfTheMedication() {
        EditDiaryEntryFragment form = (EditDiaryEntryFragment) openNewEntryEditor().getChildFragmentManager().getFragments().get(0);
        form.showEditMedicamentDialog(0, new Medicament(MedicamentType.ANTI_HYPERTENSIVE_ACE_INHIBITOR, 1, MedicamentUnit.TABLETS));
        android.widget.Spinner group = (android.widget.Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.medicament_group);
        assertEquals("Antihypertensives", group.getSelectedItem().toString());
    }

    /** The entry the diary list hands to the editor is read from its row (DiaryProvider.Diary.allColumns). */
    @Test
    public void entryReadFromItsRowKeepsItsHighAndLowGiCarbs() {
        android.database.MatrixCursor row = new android.database.MatrixCursor(com.bralatia.diabetescoach.DiaryProvider.Diary.allColumns);
        Object[] values = new Object[com.bralatia.diabetescoach.DiaryProvider.Diary.allColumns.length];
        values[0] = 1L;
        values[1] = 1700000000000L;
        values[14] = 30; // carbohydrates_high_gi
        values[16] = 10; // carbohydrates_low_gi
        row.addRow(values);
        row.moveToFirst();
        DiaryEntry entry = DiaryEntry.fromCursor2(row);
        assertEquals(30, entry.getCarbsHighGi());
        assertEquals(10, entry.getCarbsLowGi());
    }

    /** The entry already at the new entry's minute takes over the new entry's medications when the user merges them. */
    @Test
    public void mergedEntryTakesOverTheMedications() {
        DiaryEntry added = new DiaryEntry(new Date(1700000000000L));
        added.setMedications(new java.util.ArrayList<>(java.util.Arrays.asList(new Medicament(MedicamentType.ANTIDIABETIC_BIGUANIDES, 1, MedicamentUnit.TABLETS))));
        DiaryEntry existing = new DiaryEntry(new Date(1700000000000L), 120);
        assertEquals(added.getMedications(), existing.mergeFrom(added).getMedications());
    }

    /** A lowering temporary basal rate comes back when the editor's entry goes through a Parcel (rotation, edit from the list). */
    @Test
    public void loweringTemporaryBasalRateSurvivesAParcel() {
        DiaryEntry entry = new DiaryEntry(new Date(1700000000000L));
        entry.setPumpTempRateAbsolute(-0.5f, 60);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(-500, new DiaryEntry(parcel).getPumpTempRateThousandths());
    }

    private static EditDiaryEntryFragment2 openNewEntryEditor() {
        Settings2.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.openDiaryEntry(host);
        return openUpToTheDiary(Shadows.shadowOf(host).getNextStartedActivity());
    }

    private static EditDiaryEntryFragment2 openUpToTheDiary(Intent intent) {
        ActivityController<EditDiaryEntryActivity> controller = Robolectric.buildActivity(EditDiaryEntryActivity.class, intent);
        try {
            controller.setup();
            fail("the form reads the diary's basis_rate table");
        } catch (SQLiteException expected) {
        }
        return (EditDiaryEntryFragment2) controller.get().getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    }

    @Test
    public void adviceIsLeftOutWhenTheDiaryCannotBeRead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiaryEntry entry = new DiaryEntry();
        entry.setBloodSugar(250);
        entry.setCarbsMediumGi(60);
        StatusTaskParams params = new StatusTaskParams(activity, new DataProvider(activity), entry, 0, 0);
        // EntryStatusTask's background step: the activity impacts can't be loaded, so there is no advice to show
        assertNull(new EntryStatusTask(new EditDiaryEntryFragment()).computeStatus(params));
    }

    /** The editor keeps a copy of the entry to see what changed: a symptom added to the entry leaves the copy. */
    @Test
    public void copyOfAnEntryKeepsItsOwnSymptoms() {
        DiaryEntry entry = new DiaryEntry();
        entry.addSymptom(Symptom.NAUSEA);
        DiaryEntry original = entry.copy();
        entry.addSymptom(Symptom.HYPERGLYCEMIA);
        assertEquals(1, original.getSymptoms().size());
        assertTrue(!entry.equals(original));
    }

    /** The basal rate test's last measurement ends the test, so that a new one can begin. */
    @Test
    public void lastBasalRateTestMeasurementEndsTheTest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("basis_rate_test_start_time", System.currentTimeMillis() - 7_200_000L)
                .putInt("basis_rate_test_measure_count", 2)
                .putInt("basis_rate_test_finished_measurements", 2).commit();
        try {
            BasisRateTest.advance(activity, new DiaryEntry(new Date(), 100));
        } catch (SQLiteException expected) { // the entry's "test finished" note goes to the diary
        }
        assertFalse(BasisRateTest.load(activity).isStarted());
    }

    /** Unchecking the temporary basis rate change leaves the entry's bolus delay as it was. */
    @Test
    public void uncheckingTheTemporaryBasisRateKeepsTheBolusDelay() {
        EditDiaryEntryFragment2 editor = openNewEntryEditor();
        EditDiaryEntryFragment form = (EditDiaryEntryFragment) editor.getChildFragmentManager().getFragments().get(0);
        DiaryEntry entry = editor.selectDefaultPage();
        entry.setPumpDelay(30);
        entry.setPumpDelayedPercentage(500);
        entry.setPumpTempRatio(1.5f, 60);
        form.suppressListeners = false; // left on where the form's build stopped at the diary

        form.onCheckedChanged(form.viewHolder.useTemporaryBasisRateChange, false);
        assertTrue(!entry.hasPumpTempRate() && entry.hasPumpDelay());
        assertEquals(30, entry.getPumpDelay());
    }

    /** A new entry with a very high blood sugar and measured ketones is saved without asking for ketones. */
    @Test
    public void veryHighBloodsugarWithKetonesIsSavedWithoutAKetoneQuestion() {
        EditDiaryEntryFragment2 editor = openNewEntryEditor();
        EntryForm form = ((EditDiaryEntryFragment) editor.getChildFragmentManager().getFragments().get(0)).viewHolder;
        form.useBloodsugar.setChecked(true);
        form.bloodsugar.setText("400");
        form.useKetones.setChecked(true);
        form.ketones.setText("0.5");

        try {
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        } catch (SQLiteException theSaveReachesTheDiaryTable) {
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A weight alone is data: the new entry's form counts as filled. */
    @Test
    public void aWeightAloneFillsTheForm() {
        EditDiaryEntryFragment2 editor = openNewEntryEditor();
        EditDiaryEntryFragment general = (EditDiaryEntryFragment) editor.getChildFragmentManager().getFragments().get(0);
        general.viewHolder.useWeight.setChecked(true);
        general.viewHolder.weight.setText("80");
        assertTrue(general.isFormFilled());
    }

    @Test
    public void basalRateTypedWithAPeriodReadsAsADecimalInAGermanLocale() {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            BasisRateDialog dialog = new BasisRateDialog(host, 0, null, new float[24], true);
            dialog.show();
            ((EditText) dialog.findViewById(R.id.basis_rate)).setText("0.5");
            assertEquals(0.5f, dialog.getValues()[0], 0f);
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }
}
