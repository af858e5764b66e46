/*
 * Applies a date picked in a DatePickerDialog to the owning export dialog's start or end date,
 * keeps the range ordered, then refreshes the dialog's labels.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    final Calendar c;
    final ExportDialogFragment owner;
    final boolean selectStartDate;

    DatePickedListener(ExportDialogFragment owner, Calendar c, boolean selectStartDate) {
        this.owner = owner;
        this.c = c;
        this.selectStartDate = selectStartDate;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only the date fields change, so the time of day comes from the calendar's earlier value:
        // the previous selection, or the moment showDatePicker ran.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        long start = owner.startDate;
        long end = owner.endDate;
        if (selectStartDate) {
            start = c.getTimeInMillis();
            owner.startDate = start;
            // Keeps start <= end. Picking a start after the current end, or with no end yet (-1),
            // moves the end to the same instant; a start of Mar 10 with an end of Mar 5 gives Mar
            // 10 to Mar 10.
            if (end == -1 || start > end) {
                end = start;
                owner.endDate = end;
            }
        } else {
            end = c.getTimeInMillis();
            owner.endDate = end;
            if (start == -1 || end < start) {
                start = end;
                owner.startDate = start;
            }
        }
        owner.refreshDateLabels();
    }
}
