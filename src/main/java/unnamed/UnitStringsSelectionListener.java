/*
 * Refreshes the options dialog's examples when a unit-strings choice is selected in the spinner.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class UnitStringsSelectionListener implements AdapterView.OnItemSelectedListener {
    final UnitSystemOptionsDialog dialog;

    UnitStringsSelectionListener(UnitSystemOptionsDialog unitSystemOptionsDialog) {
        this.dialog = unitSystemOptionsDialog;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        this.dialog.updateExamples();
    }

    /**
     * Nothing is refreshed when the selection clears, so the examples keep showing the last
     * choice.
     */
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
