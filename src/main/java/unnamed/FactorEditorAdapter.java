/*
 * List adapter over a fixed array of factor slots: a row is inflated and wired to the shared
 * editor and focus listeners once, then reused with its holder repointed at the current item. A
 * slot's start time comes from its position, the day split evenly by the item count. The shown
 * factor is converted by the dialog from the stored rate.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;

/**
 * Rows of the insulin factor dialog: the start time of each slot, an input for its factor
 * and a bar showing the factor relative to the largest one.
 */
class FactorEditorAdapter extends BaseAdapter {
    @NonNull
    final InsulinFactorDialog dialog;
    @NonNull
    final InsulinFactorItem[] items;
    final boolean editable;
    @NonNull
    final Context context;
    @NonNull
    final TextView.OnEditorActionListener editorActionListener;
    @NonNull
    final View.OnFocusChangeListener focusListener;
    @NonNull
    final Calendar calendar;
    @NonNull
    final NumberFormat numberFormat;

    FactorEditorAdapter(@NonNull InsulinFactorDialog dialog, @NonNull InsulinFactorItem[] items, boolean editable,
                        @NonNull Context context, @NonNull TextView.OnEditorActionListener editorActionListener,
                        @NonNull View.OnFocusChangeListener focusListener, @NonNull Calendar calendar,
                        @NonNull NumberFormat numberFormat) {
        this.dialog = dialog;
        this.items = items;
        this.editable = editable;
        this.context = context;
        this.editorActionListener = editorActionListener;
        this.focusListener = focusListener;
        this.calendar = calendar;
        this.numberFormat = numberFormat;
    }

    /**
     * Largest converted factor; it starts at 0, so no items or only negative factors give 0.
     */
    float getMaxAmount() {
        float max = 0;
        for (InsulinFactorItem item : items) {
            max = Math.max(max, (float) dialog.carbsToInsulin(item.data.rate));
        }
        return max;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InsulinFactorItem item = items[position];
        View row = convertView;
        // A recycled row carries its holder as tag; only a new row is inflated and gets its
        // listeners and enabled state, which a recycled row keeps.
        ItemViewHolder holder = InsulinFactorDialog.getViewHolder(row);
        if (holder == null) {
            row = LayoutInflater.from(context).inflate(R.layout.insulin_factor_row, parent, false);
            holder = new ItemViewHolder(item, row, this);
            row.setTag(R.id.view_holder, holder);
            holder.factorView.setOnEditorActionListener(editorActionListener);
            holder.factorView.setOnFocusChangeListener(focusListener);
            holder.factorView.setEnabled(editable);
        }
        // Repointed on every call because a recycled row may have shown another slot.
        holder.item = item;

        // Multiplies before dividing: 48 slots, position 3 give 90 minutes, 01:30; 7 slots,
        // position 1 give 205, 03:25.
        final int minutes = position * 24 * 60 / items.length;
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        holder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime()));

        holder.factorView.setText(numberFormat.format(dialog.carbsToInsulin(item.data.rate)));
        // Every row but the last moves focus to the next input; the last closes with Done.
        holder.factorView.setImeOptions(position + 1 < items.length ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        // Queued on the row rather than run now, so the bar update happens after getView returns.
        row.post(holder.barUpdater);
        return row;
    }
}
