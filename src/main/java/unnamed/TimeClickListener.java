/*
 * Opens a 24-hour time picker preset to the default page entry's time, and hands the same Calendar
 * to TimeSetListener.
 */
package unnamed;

import com.bralatia.diabetescoach.DiaryEntry;
import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;

class TimeClickListener implements View.OnClickListener {

    TimeClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        DiaryEntry defaultPageData = setup.entryFragment.selectDefaultPage();
        // The calendar keeps the entry's date, so setting a new time does not move the entry to
        // another day.
        calendar.setTime(defaultPageData.getDate());
        TimePickerDialog dialog = new TimePickerDialog(setup.context, new TimeSetListener(this, calendar),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.show();
    }

    final FormSetupRunnable setup;
}
