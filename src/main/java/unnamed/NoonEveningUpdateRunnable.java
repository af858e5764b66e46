/*
 * Runnable posted by SettingsPreferenceChangeListener once a new evening start time is accepted.
 * It looks up the noon and evening insulin factor preferences through the given preference's
 * manager and passes each to SettingsActivity.triggerPreferenceChange, noon first.
 */
package unnamed;

import android.preference.Preference;

import com.bralatia.diabetescoach.activities.SettingsActivity;

class NoonEveningUpdateRunnable implements Runnable {
    final SettingsPreferenceChangeListener owner;
    final Preference preference;

    NoonEveningUpdateRunnable(SettingsPreferenceChangeListener owner, Preference preference) {
        this.owner = owner;
        this.preference = preference;
    }

    @Override
    public void run() {
        SettingsActivity.triggerPreferenceChange(
                preference.getPreferenceManager().findPreference("insulin_factor_noon"));
        SettingsActivity.triggerPreferenceChange(
                preference.getPreferenceManager().findPreference("insulin_factor_evening"));
    }
}
