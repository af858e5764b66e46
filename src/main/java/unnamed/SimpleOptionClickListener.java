/*
 * On a preference click, opens the historic restore dialog through
 * SettingsActivity.buildHistoricRestoreDialog for the stored activity. It returns true so the
 * click is treated as handled.
 */
package unnamed;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bralatia.diabetescoach.activities.SettingsActivity;

public final class SimpleOptionClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{

    public SimpleOptionClickListener(PreferenceActivity preferenceactivity)
    {
        activity = preferenceactivity;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        SettingsActivity.buildHistoricRestoreDialog(activity);
        return true;
    }

    final PreferenceActivity activity;
}
