/*
 * Takes the day chosen in the end-date picker, copies year, month and day into the Calendar it
 * shares with showEndPicker, and passes the resulting millis to the fragment's setEndDate.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener
{
	final DateRangeFragment fragment;
	final Calendar calendar;

	EndDateSetListener(DateRangeFragment fragment, Calendar calendar) {
		this.fragment = fragment;
		this.calendar = calendar;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		fragment.setEndDate(calendar.getTimeInMillis());
	}
}
