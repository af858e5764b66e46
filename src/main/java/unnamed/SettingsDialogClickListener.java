/*
 * Opens the unit system options dialog on click, filled with the four current values from the
 * Settings instance. It passes a SettingsDialogCallback that writes the changed values back to
 * that same instance.
 */
package unnamed;

import android.content.Context;
import android.preference.Preference;

import com.bralatia.diabetescoach.Settings;

/*
 * Show the options dialog and set the new values with a callback
 */

public final class SettingsDialogClickListener implements Preference.OnPreferenceClickListener {

    final Context context;


    public SettingsDialogClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        Settings settings = Settings.getInstance(context);
        // The four getters are passed in the order the callback's setters expect, so reordering
        // either side would store a value in the wrong setting.
        new UnitSystemOptionsDialog(context, new SettingsDialogCallback(this, settings), settings.isNoAbbreviationDots(), settings.isAllowFloatingPoint(), settings.isPoundWeightNoAbbreviations(), settings.isPoundWeightNoNames()).show();

        return true;
    }

}
