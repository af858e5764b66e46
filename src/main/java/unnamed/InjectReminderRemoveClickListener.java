/*
 * On tap, removes the fragment's delayed inject-insulin reminder through the fragment's
 * removeReminder.
 */
package unnamed;

import android.view.View;

class InjectReminderRemoveClickListener implements View.OnClickListener {

    InjectReminderRemoveClickListener(EditDiaryEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.removeReminder(ReminderType.INJECT_INSULIN_DELAYED);
    }

    final EditDiaryEntryFragment fragment;
}
