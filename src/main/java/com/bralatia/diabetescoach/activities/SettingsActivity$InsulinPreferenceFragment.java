package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

/**
 * This fragment shows the insulin preferences screen which allows the user to change
 * the insulin preferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$InsulinPreferenceFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the insulin preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_insulin);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("basis_injection_amount"), activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_header_insulin));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Insulin");
	}
}
