/*
 * Checks the General settings page built from pref_general. One test inflates the XML into a bare
 * PreferenceFragment inside a plain Activity and checks three things: every key that Settings
 * reads is present, each listed entry value parses as its enum through valueOf, and the defaults
 * end up in the default shared preferences. The other test opens SettingsActivity's own General
 * page, picks mmol/L in the blood sugar unit dialog, and checks that ExtUnitFormat then shows
 * values in that unit. Settings2 is reset before each test, so a cached instance from an earlier
 * test's Application is not reused.
 */
package com.bralatia.diabetescoach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.bralatia.base.units.EnergyUnit;
import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.diabetes.HbA1cUnit;
import com.bralatia.diabetescoach.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import unnamed.ConflictResolution2;
import unnamed.Settings2;

/** The General settings screen shows the preferences its fragment binds, with values that Settings parses. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPreferencesTest {
    /** Settings keeps one instance per process; each test has a new Application, so start without it. */
    @Before
    public void forgetSettingsOfEarlierTests() {
        Settings2.reset();
    }

    /** Loads the screen as SettingsActivity.GeneralPreferenceFragment does (that class is not in the build yet). */
    public static class GeneralScreen extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Attaching the inflated preferences persists each ListPreference's default value, so
            // the getString calls at the end of the first test find PERCENT and KILO_CALORIES
            // without any edit.
            addPreferencesFromResource(R.xml.pref_general);
        }
    }

    @Test
    public void showsTheKeysSettingsReads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GeneralScreen screen = new GeneralScreen();
        // commitNow runs the transaction synchronously, so onCreate has inflated the XML before
        // findPreference is called below.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();

        for (String key : new String[]{"default_bloodsugar_unit", "default_carbohydrates_unit", "default_hba1c_unit",
                "default_energy_unit", "unit_system", "nutrient_unit_system", "unit_system_options",
                "food_database_source", "sync_enabled", "merge_strategy"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        for (CharSequence value : ((ListPreference) screen.findPreference("default_hba1c_unit")).getEntryValues()) {
            // valueOf throws IllegalArgumentException for any entry value with no matching
            // constant, which fails the test; the returned constant is unused.
            HbA1cUnit.valueOf(value.toString());
        }
        for (CharSequence value : ((ListPreference) screen.findPreference("default_energy_unit")).getEntryValues()) {
            EnergyUnit.valueOf(value.toString());
        }
        for (CharSequence value : ((ListPreference) screen.findPreference("merge_strategy")).getEntryValues()) {
            ConflictResolution2.valueOf(value.toString());
        }
        // the shown defaults are the ones Settings falls back to
        assertEquals(HbA1cUnit.PERCENT.name(), PreferenceManager.getDefaultSharedPreferences(activity).getString("default_hba1c_unit", null));
        assertEquals(EnergyUnit.KILO_CALORIES.name(), PreferenceManager.getDefaultSharedPreferences(activity).getString("default_energy_unit", null));
    }

    @Test
    public void bloodsugarUnitChosenHereChangesHowValuesAreShown() {
        PreferenceFragment general = SettingsActivityTest.openPage(SettingsActivity.GeneralPreferenceFragment.class);
        // The default unit is mg/dL, so 180 is shown as 180; the regex strips the unit label and
        // every character except digits and separators before comparing.
        assertEquals("180", ExtUnitFormat.fromContext(general.getActivity()).formatIntDefault(180).replaceAll("[^0-9.,]", ""));

        ListPreference unit = (ListPreference) general.findPreference("default_bloodsugar_unit");
        unit.performClick(general.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) unit.getDialog();
        // The row is found by its entry value, not a fixed position, so reordering the entries in
        // the XML doesn't break the click.
        int mmol = Arrays.asList(unit.getEntryValues()).indexOf(BloodsugarUnit.MILLI_MOL_PER_LITER.name());
        dialog.getListView().performItemClick(null, mmol, mmol);
        // ListPreference posts its dismiss to the dialog's decor view, which Robolectric doesn't attach: run it here
        dialog.dismiss();
        ShadowLooper.idleMainLooper();

        assertEquals(BloodsugarUnit.MILLI_MOL_PER_LITER.name(), unit.getValue());
        String shown = ExtUnitFormat.fromContext(general.getActivity()).formatIntDefault(180);
        // 180 mg/dL is 180 / 18.0156 ≈ 9.99 mmol/L, so the rounded text starts with 10; startsWith
        // allows for decimals and the unit label.
        assertTrue(shown, shown.startsWith("10"));
        // The summary follows the selected entry, so it must now be the mmol/L label.
        assertEquals(unit.getEntry(), unit.getSummary());
    }
}
