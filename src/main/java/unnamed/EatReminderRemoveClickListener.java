/*
 * On tap, removes the fragment's delayed eat-carbohydrates reminder through the fragment's
 * removeReminder.
 */
package unnamed;

import android.view.View;

class EatReminderRemoveClickListener implements View.OnClickListener {

    EatReminderRemoveClickListener(EditDiaryEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.removeReminder(ReminderType.EAT_CARBOHYDRATES_DELAYED);
    }

    final EditDiaryEntryFragment fragment;
}
