package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

import unnamed.TintDrawable;

/**
 * This fragment shows the insulin pump preferences screen which allows the user
 * to change insulin pump settings.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$InsulinPumpPreferenceFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the insulin pump preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_pump);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("use_insulin_pump"), activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TintDrawable.tintPreference(getActivity(), findPreference("insulin_pump_info"));
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_category_insulin_pump));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Insulin Pump");
	}
}
