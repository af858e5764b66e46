/*
 * Preference click handler that opens the manage-exports dialog through SettingsActivity. It
 * passes the activity and eight preferences captured at construction, so that dialog can work with
 * those preference entries.
 */
package unnamed;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bralatia.diabetescoach.activities.SettingsActivity;

public final class MultiPreferenceClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{

    /**
     * The eight preferences are stored under ordinal names and forwarded in this same order.
     * Callers must pass them in the order that showManageExportsDialog expects, because nothing
     * here checks which preference is which.
     */
    public MultiPreferenceClickListener(PreferenceActivity preferenceactivity, Preference preference, Preference preference1, Preference preference2, Preference preference3, Preference preference4, Preference preference5, Preference preference6, 
            Preference preference7)
    {
        activity = preferenceactivity;
        firstPreference = preference;
        secondPreference = preference1;
        thirdPreference = preference2;
        fourthPreference = preference3;
        fifthPreference = preference4;
        sixthPreference = preference5;
        seventhPreference = preference6;
        eighthPreference = preference7;
    }

    /**
     * The clicked preference itself is not used. Every click opens the same dialog over the
     * captured set and returns true to mark the click as handled.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        SettingsActivity.showManageExportsDialog(activity, firstPreference, secondPreference, thirdPreference, fourthPreference, fifthPreference, sixthPreference, seventhPreference, eighthPreference);
        return true;
    }

    final PreferenceActivity activity;
    final Preference firstPreference;
    final Preference secondPreference;
    final Preference thirdPreference;
    final Preference fourthPreference;
    final Preference fifthPreference;
    final Preference sixthPreference;
    final Preference seventhPreference;
    final Preference eighthPreference;
}
