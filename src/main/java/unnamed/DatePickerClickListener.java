/*
 * Opens a date picker preset to the default page entry's date, and hands the same Calendar to
 * DateSetListener.
 */
package unnamed;

import com.bralatia.diabetescoach.DiaryEntry;
import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class DatePickerClickListener implements View.OnClickListener {

    DatePickerClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        DiaryEntry defaultPageData = setup.entryFragment.selectDefaultPage();
        // Seeding the calendar from the entry keeps its time of day, so a new pick can change only
        // the year, month and day.
        calendar.setTime(defaultPageData.getDate());
        DatePickerDialog picker = new DatePickerDialog(setup.context, new DateSetListener(this, calendar),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    final FormSetupRunnable setup;
}
