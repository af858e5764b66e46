/*
 * Holds one rate row's entry and child views found by id, plus the bar updater built from them.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

class RateRowHolder {

    @NonNull
    RateEntry item;
    @Nullable
    final TextView hourView;
    @Nullable
    final TextView basisRateView;
    @Nullable
    final View valueBackgroundView;
    @NonNull
    final Runnable barUpdater;

    RateRowHolder(@NonNull RateEntry item, @NonNull View rowView) {
        this.item = item;
        this.hourView = (TextView) rowView.findViewById(R.id.hour);
        this.basisRateView = (TextView) rowView.findViewById(R.id.basis_rate);
        this.valueBackgroundView = rowView.findViewById(R.id.valueBackground);

        // The updater keeps the entry passed here. Reassigning item later would not change what it
        // reads, which is why callers change the entry through setData instead.
        this.barUpdater = new BarWidthUpdater(this, basisRateView, rowView, valueBackgroundView, item);
    }
}
