package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

import unnamed.PrivacyPolicyClickListener2;

/**
 * This fragment shows the user data preferences screen which allows the user
 * to change the user's data
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$UserDataPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the user preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_user);

        SettingsActivity activity = (SettingsActivity) getActivity();

        SettingsActivity.bindPreferenceSummary(findPreference("user_body_size"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("user_birthday"), activity);
        SettingsActivity.setInitialBodyWeightValue(activity, findPreference("user_body_weight"));

        Preference preferencePrivacyPolicy = findPreference("privacy_policy");
        preferencePrivacyPolicy.setOnPreferenceClickListener(new PrivacyPolicyClickListener2(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (!activity.onIsMultiPane() && activity.toolbar != null) {
            activity.toolbar.setTitle(activity.getString(R.string.pref_header_user));
        }
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: User data");
    }

}
