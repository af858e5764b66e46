package com.bralatia.diabetescoach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.bralatia.base.units.EnergyUnit;
import com.bralatia.diabetescoach.diabetes.HbA1cUnit;
import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ConflictResolution2;

/** K1: the General settings screen shows the preferences its fragment binds, with values that Settings parses. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPreferencesTest {
    /** Loads the screen as SettingsActivity.GeneralPreferenceFragment does (that class is not in the build yet). */
    public static class GeneralScreen extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
        }
    }

    @Test
    public void showsTheKeysSettingsReads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GeneralScreen screen = new GeneralScreen();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();

        for (String key : new String[]{"default_bloodsugar_unit", "default_carbohydrates_unit", "default_hba1c_unit",
                "default_energy_unit", "unit_system", "nutrient_unit_system", "unit_system_options",
                "food_database_source", "sync_enabled", "merge_strategy"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        for (CharSequence value : ((ListPreference) screen.findPreference("default_hba1c_unit")).getEntryValues()) {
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
}
