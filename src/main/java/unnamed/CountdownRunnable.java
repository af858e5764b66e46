/*
 * Counts a sync wait down by one step each time it runs. At zero it clears the activity's
 * countdown reference and shows the ready status. Otherwise it shows the wait message and posts
 * itself to run again.
 */
package unnamed;

import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.free.R;

public class CountdownRunnable implements Runnable {
    final MainActivity activity;

    public CountdownRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void run() {
        // A wait that is already zero or less does nothing, which ends the chain of posts.
        if (MainActivity.getSyncWaitSeconds(activity) > 0) {
            MainActivity.decrementSyncWait(activity);
            if (MainActivity.getSyncWaitSeconds(activity) == 0) {
                MainActivity.setCountdownRunnable(activity, (Runnable) null);
                MainActivity.showStatusFromResource(activity, R.string.ready);
            } else {
                MainActivity.showStatusMessage(activity, MainActivity.getWaitMessage(activity), 2000L, true);
                // Above 60 seconds the next run comes after the remainder modulo 60, so 125
                // seconds left gives 5000 ms; 120 gives 0 ms, an immediate rerun.
                MainActivity.getSyncStateView(activity).postDelayed(this, MainActivity.getSyncWaitSeconds(activity) > 60 ? 1000L * (MainActivity.getSyncWaitSeconds(activity) % 60) : 1000L);
            }
        }
    }
}
