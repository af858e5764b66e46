/*
 * Deferred task that hides the activity's sync state view when it runs and does nothing if that
 * view is null.
 */
package unnamed;

import com.bralatia.diabetescoach.activities.MainActivity;

public class RefreshCheckRunnable implements Runnable {
    final MainActivity activity;

    public RefreshCheckRunnable(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
        if (MainActivity.getSyncStateView(activity) != null)
            BaseUtils.hideView(MainActivity.getSyncStateView(activity));
    }
}
