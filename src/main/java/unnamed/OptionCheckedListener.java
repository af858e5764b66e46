/*
 * Refreshes the options dialog's example output whenever any watched checkbox or switch changes,
 * whatever its new state is.
 */
package unnamed;

import android.widget.CompoundButton;

class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final UnitSystemOptionsDialog dialog;

    OptionCheckedListener(UnitSystemOptionsDialog unitSystemOptionsDialog) {
        this.dialog = unitSystemOptionsDialog;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.dialog.updateExamples();
    }
}
