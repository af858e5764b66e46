/*
 * Preference click handler that opens the export target dialog through SettingsActivity. It passes
 * along the two activities and the fragment it was built with.
 */
package unnamed;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.activities.SettingsActivity;

public final class FirstActionClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{

    public FirstActionClickListener(PreferenceActivity preferenceactivity, PreferenceActivity preferenceactivity1, PreferenceFragment preferencefragment)
    {
        activity = preferenceactivity;
        secondActivity = preferenceactivity1;
        fragment = preferencefragment;
    }

    /**
     * All three references are forwarded in constructor order. Returning true reports the click as
     * handled, so the preference's default click handling does not also run.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        SettingsActivity.showExportTargetDialog(activity, secondActivity, fragment);
        return true;
    }

    final PreferenceActivity activity;
    final PreferenceActivity secondActivity;
    final PreferenceFragment fragment;
}
