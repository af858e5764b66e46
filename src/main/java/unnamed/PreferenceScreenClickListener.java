/*
 * Handles a preference click by getting a PreferenceManager, from the activity when one was given
 * or else from the fragment, and passing it to SettingsActivity's sync-disabled dialog.
 */
package unnamed;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.bralatia.diabetescoach.activities.SettingsActivity;

public final class PreferenceScreenClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceActivity activity;
    final PreferenceFragment fragment;
    final PreferenceActivity settingsActivity;

    public PreferenceScreenClickListener(PreferenceActivity activity, PreferenceFragment fragment, PreferenceActivity settingsActivity) {
        this.activity = activity;
        this.fragment = fragment;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        PreferenceManager preferenceManager = null;

        // The activity takes precedence, and the fragment is used only when the activity is null,
        // so at least one of the two must be non-null.
        if (activity == null) {
            preferenceManager = fragment.getPreferenceManager();
        }
        else {
            preferenceManager = activity.getPreferenceManager();
        }

        // The dialog is skipped when settingsActivity is not a SettingsActivity or no manager was
        // obtained, yet the click is still reported as handled.
        if (settingsActivity instanceof SettingsActivity && preferenceManager != null) {
            SettingsActivity.showSyncDisabledDialog((SettingsActivity)settingsActivity, preferenceManager);
        }

        return true;
    }
}
