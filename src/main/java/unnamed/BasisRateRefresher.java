/*
 * Runnable that refreshes a BasisRateView's state, redraws it and re-posts itself on that view
 * after 15 minutes, so a single run keeps repeating until removed from the view's queue.
 */
package unnamed;

import android.text.format.DateUtils;
import com.bralatia.diabetescoach.widgets.BasisRateView;

public class BasisRateRefresher implements Runnable {
    final BasisRateView view;

    public BasisRateRefresher(BasisRateView BasisRateView) {
        view = BasisRateView;
    }

    @Override public void run() {
        BasisRateView.refreshState(view);
        view.invalidate();
        view.postDelayed(this, 15L * DateUtils.MINUTE_IN_MILLIS);
    }
}
