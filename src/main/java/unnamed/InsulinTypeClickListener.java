/*
 * List-dialog click handler that stores the tapped index in the preference, treats the tap as a
 * positive-button press, and then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.preferences.InsulinTypePreference;

public class InsulinTypeClickListener implements DialogInterface.OnClickListener {

    final InsulinTypePreference preference;

    public InsulinTypeClickListener(InsulinTypePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        InsulinTypePreference.setSelectedIndex(preference, index);
        // Runs after the index is set, so a single tap confirms the choice.
        preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }
}
