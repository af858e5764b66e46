/*
 * Measures the default display into the shared ScreenMetrics.metrics object, in place.
 * ScreenMetrics runs it directly and also schedules it for later.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.WindowManager;

public class MetricsUpdater implements Runnable {
    @NonNull
    private final Context context;

    MetricsUpdater(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Gets the WindowManager from the context held since construction, which is the context of
        // the view that first triggered a measurement.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(ScreenMetrics.metrics);
    }
}
