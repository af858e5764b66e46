/*
 * Holds the views of one insulin factor row and a runnable that sizes the row's value bar against
 * the adapter's largest amount.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

/**
 * Views of one row of the insulin factor dialog, kept as tag {@code R.id.view_holder} of the row.
 */
class ItemViewHolder {
    /**
     * Not final, because a reused row is bound to another slot; barUpdater reads it through
     * ItemViewHolder.this, so it always uses the current item.
     */
    @NonNull
    InsulinFactorItem item;
    @NonNull
    final TextView timeView;
    @NonNull
    final TextView factorView;
    @NonNull
    final View barView;
    @NonNull
    final Runnable barUpdater;

    ItemViewHolder(@NonNull final InsulinFactorItem item, @NonNull final View rowView, @NonNull final FactorEditorAdapter adapter) {
        this.item = item;
        this.timeView = (TextView) rowView.findViewById(R.id.hour);
        this.factorView = (TextView) rowView.findViewById(R.id.insulin_factor);
        this.barView = rowView.findViewById(R.id.valueBackground);
        this.barUpdater = new Runnable() {
            @Override
            public void run() {
                int width = rowView.getWidth();
                // A width of 0 means the row has not been laid out yet, so the runnable posts
                // itself again every 100 ms until it has a width.
                if (width == 0) {
                    rowView.postDelayed(this, 100L);
                    return;
                }
                float max = adapter.getMaxAmount();
                int available = width - timeView.getWidth() - factorView.getWidth();
                // The bar fills the space left between the two texts in proportion to the insulin
                // amount, capped at full width: a row 500 wide with texts 100 and 80 leaves 320,
                // and an amount of 2 against a max of 4 gives 160; a max of 0 or less gives 0.
                barView.getLayoutParams().width = max <= 0 ? 0 : (int) (Math.max(0, available) * Math.min(1f, (float) adapter.dialog.carbsToInsulin(ItemViewHolder.this.item.data.rate) / max));
                barView.requestLayout();
            }
        };
    }
}
