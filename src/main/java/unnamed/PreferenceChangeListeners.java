/*
 * Holds one shared SettingsPreferenceChangeListener, created at class load, and returns that same
 * instance to every caller.
 */
package unnamed;

import android.preference.Preference;

public final class PreferenceChangeListeners {

    private static final Preference.OnPreferenceChangeListener changeListener = new SettingsPreferenceChangeListener();

    public static Preference.OnPreferenceChangeListener getChangeListener() {
        return changeListener;
    }

}
