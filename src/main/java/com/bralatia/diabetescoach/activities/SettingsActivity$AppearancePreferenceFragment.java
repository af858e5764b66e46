package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$AppearancePreferenceFragment extends PreferenceFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Load the appearance preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_appearance);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("theme"), activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (!activity.onIsMultiPane() && activity.toolbar != null) {
            Resources activityRes = activity.getResources();
            activity.toolbar.setTitle(activityRes.getString(R.string.pref_header_appearance));
        }

        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Appearance");
    }
}
