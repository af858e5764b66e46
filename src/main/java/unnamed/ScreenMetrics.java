/*
 * Keeps one DisplayMetrics object shared across the whole process and filled in place.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;

public final class ScreenMetrics {
    @NonNull
    static final DisplayMetrics metrics = new DisplayMetrics();

    private static Runnable refreshTask = null;

    // Measures immediately the first time; afterwards schedules a delayed refresh.
    @NonNull
    public static DisplayMetrics getMetrics(View view) {
        // A width of 0 means nothing has been measured yet. If a measurement still returns width
        // 0, the next call measures synchronously again.
        if (metrics.widthPixels == 0) {
            refreshTask = new MetricsUpdater(view.getContext());
            refreshTask.run();
        } else {
            // Removing the pending task before posting it again means repeated calls from this
            // view push a single refresh two seconds past the latest call.
            view.removeCallbacks(refreshTask);
            view.postDelayed(refreshTask, 2000);
        }
        return metrics;
    }
}
