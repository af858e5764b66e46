/*
 * Runnable posted by SettingsPreferenceChangeListener once a new night start time is accepted. It
 * looks up the evening and night insulin factor preferences through the given preference's manager
 * and passes each to SettingsActivity.triggerPreferenceChange, evening first.
 */
package unnamed;

import android.preference.Preference;

import com.bralatia.diabetescoach.activities.SettingsActivity;

class EveningNightUpdateRunnable implements Runnable {
    final SettingsPreferenceChangeListener owner;
    final Preference preference;

    EveningNightUpdateRunnable(SettingsPreferenceChangeListener owner, Preference preference) {
        this.owner = owner;
        this.preference = preference;
    }

    @Override
    public void run() {
        SettingsActivity.triggerPreferenceChange(
                preference.getPreferenceManager().findPreference("insulin_factor_evening"));
        SettingsActivity.triggerPreferenceChange(
                preference.getPreferenceManager().findPreference("insulin_factor_night"));
    }
}
