/*
 * Runnable posted by SettingsPreferenceChangeListener once a new morning start time is accepted.
 * It looks up the morning and night insulin factor preferences through the given preference's
 * manager and passes each to SettingsActivity.triggerPreferenceChange, morning first.
 */
package unnamed;

import android.preference.Preference;

import com.bralatia.diabetescoach.activities.SettingsActivity;

class MorningNightUpdateRunnable implements Runnable {
    final SettingsPreferenceChangeListener owner;
    final Preference preference;

    MorningNightUpdateRunnable(SettingsPreferenceChangeListener owner, Preference preference) {
        this.owner = owner;
        this.preference = preference;
    }

    @Override
    public void run() {
        SettingsActivity.triggerPreferenceChange(
                preference.getPreferenceManager().findPreference("insulin_factor_morning"));
        SettingsActivity.triggerPreferenceChange(
                preference.getPreferenceManager().findPreference("insulin_factor_night"));
    }
}
