/*
 * Deferred task that clears the activity's pending-exit flag and drops its exit toast reference,
 * returning both to their idle state.
 */
package unnamed;

import android.widget.Toast;

import com.bralatia.diabetescoach.activities.MainActivity;

public class ResetStateRunnable implements Runnable {
    final MainActivity activity;

    public ResetStateRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void run() {
        MainActivity.setExitPending(activity, false);
        MainActivity.setExitToast(activity, (Toast) null);
    }
}
