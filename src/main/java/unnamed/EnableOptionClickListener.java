/*
 * Opens the savepoint restore dialog through SettingsActivity.buildSavepointRestoreDialog with
 * true as the flag, the counterpart of DisableOptionClickListener's false. It reports every click
 * as handled.
 */
package unnamed;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bralatia.diabetescoach.activities.SettingsActivity;

public final class EnableOptionClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{

    public EnableOptionClickListener(PreferenceActivity preferenceactivity)
    {
        activity = preferenceactivity;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        SettingsActivity.buildSavepointRestoreDialog(activity, true);
        return true;
    }

    final PreferenceActivity activity;
}
