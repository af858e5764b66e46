package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

/**
 * This fragment shows the stock preferences
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$ConsumptionPreferenceFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_consumption);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("replace_insulin_pen_needle_after_usages"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("replace_lancet_after_usages"), activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.navigation_stock));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Consumption");
	}
}
