package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

/**
 * This fragment shows the therapy preferences screen which allows the user
 * to change therapy settings.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$TherapyPreferenceFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the therapy preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_therapy);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_very_low"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_low"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_target"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_high"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_very_high"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_input_type"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_morning"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_noon"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_evening"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_night"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_precision"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_morning"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_morning"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_noon"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_noon"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_evening"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_evening"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_night"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_night"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("day_begin_morning"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("day_begin_noon"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("day_begin_evening"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("day_begin_night"), activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_header_therapy));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Therapy");
	}
}
