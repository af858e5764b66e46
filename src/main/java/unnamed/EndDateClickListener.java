/*
 * Opens the date picker for the end date when the end-date label is tapped, preset to the current
 * end date.
 */
package unnamed;

import android.view.View;

class EndDateClickListener implements View.OnClickListener {
    final ExportDialogFragment owner;
    EndDateClickListener(ExportDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showDatePicker(false, owner.endDate);
    }
}
