/*
 * Opens the delay picker for the fragment's delayed eat-carbohydrates reminder on tap; if the
 * fragment returns no such reminder, nothing happens.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.Reminder;

class EatReminderClickListener implements View.OnClickListener {

    EatReminderClickListener(EditDiaryEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Reminder reminder = fragment.getReminder(ReminderType.EAT_CARBOHYDRATES_DELAYED);
        if (reminder != null) {
            fragment.showReminderDelayPicker(reminder);
        }
    }

    final EditDiaryEntryFragment fragment;
}
