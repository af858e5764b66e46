package unnamed;

import android.os.AsyncTask;

import com.bralatia.diabetescoach.BackgroundService;
import com.bralatia.diabetescoach.Reminder;

/**
 * Puts the notification of triggered reminders in the status bar, off the main thread
 * (the reminder's message may read the diary).
 */
public class ReminderSaveTask extends AsyncTask<Reminder, Void, Void> {

    @Override
    protected Void doInBackground(Reminder... reminders) {
        for (Reminder reminder : reminders) {
            if (reminder != null && reminder.getContext() != null)
                BackgroundService.showReminderNotification(reminder.getContext(), reminder);
        }
        return null;
    }
}
