/*
 * Opens the savepoint restore dialog through SettingsActivity.buildSavepointRestoreDialog with
 * false as the flag, where EnableOptionClickListener passes true. Returning true marks each click
 * as handled.
 */
package unnamed;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bralatia.diabetescoach.activities.SettingsActivity;

public final class DisableOptionClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{

    public DisableOptionClickListener(PreferenceActivity preferenceactivity)
    {
        activity = preferenceactivity;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        SettingsActivity.buildSavepointRestoreDialog(activity, false);
        return true;
    }

    final PreferenceActivity activity;
}
