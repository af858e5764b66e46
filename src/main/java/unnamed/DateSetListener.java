/*
 * Writes the picked date back into the host's default page entry, then tells the fragment that the
 * date changed.
 */
package unnamed;

import com.bralatia.diabetescoach.DiaryEntry;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    DateSetListener(DatePickerClickListener clickListener, Calendar calendar) {
        this.clickListener = clickListener;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based like Calendar.MONTH, so it is stored without a shift;
        // the hour and minute loaded from the entry are kept.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        DiaryEntry defaultPageData = clickListener.setup.entryFragment.selectDefaultPage();
        defaultPageData.setTimeMillis(calendar.getTimeInMillis());
        clickListener.setup.fragment.onDateChanged();
    }

    final DatePickerClickListener clickListener;
    final Calendar calendar;
}
