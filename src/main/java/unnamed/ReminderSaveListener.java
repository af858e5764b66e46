/*
 * Dialog handler that may schedule a reminder for a planned diary entry. After that it dismisses
 * the dialog and finishes editing, passing false and the stored flag.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.Reminder;

class ReminderSaveListener implements DialogInterface.OnClickListener {
    final boolean finishFlag;
    final FragmentActivity activity;
    final DiaryEntry entry;
    final EditDiaryEntryFragment2 fragment;

    ReminderSaveListener(EditDiaryEntryFragment2 editDiaryEntryFragment2, FragmentActivity fragmentActivity, DiaryEntry diaryEntry, boolean z) {
        this.fragment = editDiaryEntryFragment2;
        this.activity = fragmentActivity;
        this.entry = diaryEntry;
        this.finishFlag = z;
    }

    @Override
    public void onClick(@NonNull DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE, so only the positive button creates the planned
        // entry and schedules its alarm; other buttons go straight to finishing.
        if (which == -1) {
            Reminder.createPlannedDiaryEntry(this.activity, this.entry).scheduleAlarm();
        }
        dialog.dismiss();
        // Runs on every button, after the dismiss.
        this.fragment.finishEditing(false, this.finishFlag);
    }
}
