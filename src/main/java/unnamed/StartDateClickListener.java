/*
 * Opens the date picker for the start date when the start-date label is tapped, preset to the
 * current start date.
 */
package unnamed;

import android.view.View;

class StartDateClickListener implements View.OnClickListener {
    final ExportDialogFragment owner;
    StartDateClickListener(ExportDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showDatePicker(true, owner.startDate);
    }
}
