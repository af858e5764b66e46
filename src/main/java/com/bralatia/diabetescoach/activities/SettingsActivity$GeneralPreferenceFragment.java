package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

/**
 * This fragment shows the general preferences screen which allows the user
 * to change general settings.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$GeneralPreferenceFragment extends PreferenceFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Load the general preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_general);

		SettingsActivity activity = (SettingsActivity) getActivity();
		SettingsActivity.bindPreferenceSummary(findPreference("default_bloodsugar_unit"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("default_carbohydrates_unit"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("default_hba1c_unit"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("default_energy_unit"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("unit_system"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("nutrient_unit_system"), activity);
        SettingsActivity.setInitialUnitSystemValue(findPreference("unit_system_options"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("food_database_source"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("sync_enabled"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("merge_strategy"), activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_header_general));
		}

        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: General");
	}
}
