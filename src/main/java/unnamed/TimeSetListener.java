/*
 * Writes the picked time into the host's default page entry, then tells the fragment that the date
 * changed.
 */
package unnamed;

import com.bralatia.diabetescoach.DiaryEntry;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    TimeSetListener(TimeClickListener clickListener, Calendar calendar) {
        this.clickListener = clickListener;
        this.calendar = calendar;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the stored time is exactly the picked minute, so
        // 08:15 becomes 08:15:00.000 on the entry's own date.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        DiaryEntry defaultPageData = clickListener.setup.entryFragment.selectDefaultPage();
        defaultPageData.setTimeMillis(calendar.getTimeInMillis());
        clickListener.setup.fragment.onDateChanged();
    }

    final TimeClickListener clickListener;
    final Calendar calendar;
}
