/*
 * Reacts to the date-range checkbox. The start and end date labels are enabled only while it is
 * checked, and the selected-entries summary is recomputed because it depends on the checkbox
 * state.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.TextView;

class DateRangeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ExportDialogFragment owner;
    final TextView startDateView;
    final TextView endDateView;

    DateRangeCheckListener(ExportDialogFragment owner, TextView startDateView, TextView endDateView) {
        this.owner = owner;
        this.startDateView = startDateView;
        this.endDateView = endDateView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        startDateView.setEnabled(isChecked);
        endDateView.setEnabled(isChecked);

        owner.updateRangeInfo();
    }
}
