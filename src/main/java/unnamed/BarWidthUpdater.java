/*
 * Sizes a row's background bar to match its entry's rate once the rate view has a measured width.
 * Until the width is known, it keeps re-posting itself through the row view.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class BarWidthUpdater implements Runnable {

    final RateRowHolder holder;
    final TextView basisRateView;
    final View rowView;
    final View valueBackgroundView;
    final RateEntry item;

    BarWidthUpdater(RateRowHolder holder, TextView basisRateView, View rowView,
                    View valueBackgroundView, RateEntry item) {
        this.holder = holder;
        this.basisRateView = basisRateView;
        this.rowView = rowView;
        this.valueBackgroundView = valueBackgroundView;
        this.item = item;
    }

    @Override
    public void run() {
        // retry until the rate view has been laid out
        if (basisRateView.getWidth() == 0) {
            // There is no retry limit, so this polls every 100 ms for as long as the width stays
            // 0.
            rowView.postDelayed(this, 100L);
        } else {
            ViewGroup.LayoutParams valueParams = valueBackgroundView.getLayoutParams();
            // The width is the rate divided by 10, capped at 1, times the rate view's width. A
            // rate of 10 or more therefore fills the whole rate view's width.
            valueParams.width = (int) (Math.min(1f, item.rate / 10) * basisRateView.getWidth());
            valueBackgroundView.setVisibility(View.VISIBLE);
            valueBackgroundView.requestLayout();
        }
    }
}
