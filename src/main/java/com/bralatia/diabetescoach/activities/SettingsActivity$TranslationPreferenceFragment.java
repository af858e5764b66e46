package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bralatia.base.preferences.LanguagePreference;
import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

/**
 * This fragment shows the translation preferences screen which allows the user
 * to translate app to their language.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$TranslationPreferenceFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the translation preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_translation);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindTranslationPreferences(
                (LanguagePreference) findPreference("translation_target_language"),
                findPreference("translation_submit_request"),
                activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.help_translate_app));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Translate");
	}
}
