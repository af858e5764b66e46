package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

/**
 * This fragment shows the blood sugar test reminder page of the settings screen.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$BloodsugarTestRemindersPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_bloodsugar_test_reminders);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("remind_bloodsugar_test_min_distance"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("remind_bloodsugar_test_after_meals"), activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (!activity.onIsMultiPane() && activity.toolbar != null) {
            activity.toolbar.setTitle(activity.getString(R.string.pref_header_bloodsugar_test_reminders));
        }
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Bloodsugar test reminders");
    }
}
