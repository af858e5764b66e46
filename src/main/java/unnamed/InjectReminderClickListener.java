/*
 * Opens the delay picker for the fragment's delayed inject-insulin reminder on tap; if the
 * fragment returns no such reminder, nothing happens.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.Reminder;

class InjectReminderClickListener implements View.OnClickListener {

    InjectReminderClickListener(EditDiaryEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Reminder reminder = fragment.getReminder(ReminderType.INJECT_INSULIN_DELAYED);
        if (reminder != null) {
            fragment.showReminderDelayPicker(reminder);
        }
    }

    final EditDiaryEntryFragment fragment;
}
