/*
 * Immutable value pairing a reminder type with the time it is scheduled for; both fields are set
 * once in the constructor.
 */
package unnamed;

import android.support.annotation.NonNull;

public class ScheduledReminder
{
    @NonNull
    public final ReminderType type;
    public final long time;

    public ScheduledReminder(@NonNull ReminderType type, long time)
    {
        this.type = type;
        this.time = time;
    }
}
