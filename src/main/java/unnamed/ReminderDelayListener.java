/*
 * Applies a delay picked from a list dialog. The chosen string is read as minutes and added to the
 * base time to set the reminder's target; then the matching reminder row is redrawn and a refresh
 * is posted.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.Reminder;

class ReminderDelayListener implements DialogInterface.OnClickListener {

    ReminderDelayListener(EditDiaryEntryFragment fragment, String [] timeValues, Reminder reminder, long targetTime) {
        this.fragment = fragment;
        this.values = timeValues;
        this.reminder = reminder;
        this.targetTime = targetTime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With 30 as the parse default, "15" gives 15 × 60000 = 900000 ms past targetTime; the
        // long MINUTE_IN_MILLIS keeps the product in long.
        int delayMinutes = NumberParser.parseInt(values[which], 30);
        reminder.setTargetTime(targetTime + (delayMinutes * DateUtils.MINUTE_IN_MILLIS));
        // Other reminder types skip the redraw and get only the refresh.
        switch (reminder.getType()) {
            case EAT_CARBOHYDRATES_DELAYED:
                fragment.showEatLaterReminder();
                break;
            case INJECT_INSULIN_DELAYED:
                fragment.showInjectLaterReminder();
                break;
        }
        fragment.postRefresh();
    }

    final EditDiaryEntryFragment fragment;
    final long targetTime;
    final String [] values;
    final Reminder reminder;
}
