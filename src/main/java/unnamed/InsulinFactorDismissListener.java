/*
 * Dismiss callback that clears the preference's stored dialog by passing null to
 * InsulinFactorDialogPreference.setDialog when the dialog closes.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.preferences.InsulinFactorDialogPreference;

public class InsulinFactorDismissListener implements DialogInterface.OnDismissListener {

    /**
     * Preference whose dialog reference is reset.
     */
    final InsulinFactorDialogPreference preference;

    public InsulinFactorDismissListener(InsulinFactorDialogPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        InsulinFactorDialogPreference.setDialog(preference, null);
    }
}
