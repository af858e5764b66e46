/*
 * Builds 24 rows, one per hour, each pairing a RateEntry with its view holder; rows keeps them in
 * hour order, so the list index equals the hour. In editable mode RateWatcher parses every text
 * change back into the entry's rate and posts the holder's bar updater again, and getValues reads
 * those rates. Only a positive click on an editable dialog with a filler passes the values on; in
 * read-only mode OK just closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.bralatia.diabetescoach.free.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog with the 24 hourly basal rates of a pump profile, shown read-only or for editing.
 * When confirmed, the edited rates are handed to the {@link ValuesFiller}.
 */
public class BasisRateDialog extends AlertDialog implements DialogInterface.OnClickListener {

    @Nullable
    private final ValuesFiller filler;
    /**
     * When false, the inputs are disabled and no Cancel button is added.
     */
    private final boolean editable;
    @NonNull
    private final List<RateRowHolder> rows = new ArrayList<>(24);

    public BasisRateDialog(@NonNull Context context, int theme, @Nullable ValuesFiller filler,
                           @Nullable float[] hourlyRates, boolean editable) {
        super(context, theme);
        this.filler = filler;
        this.editable = editable;

        setTitle(R.string.title_basis_rate);
        final Context dialogContext = getContext();
        setButton(BUTTON_POSITIVE, dialogContext.getText(android.R.string.ok), this);
        if (editable) {
            setButton(BUTTON_NEGATIVE, dialogContext.getText(android.R.string.cancel), this);
        }

        final View layout = getLayoutInflater().inflate(R.layout.simple_scroll_linear_layout, null, false);
        final LinearLayout container = (LinearLayout) layout.findViewById(android.R.id.list);
        final NumberFormat format = NumberFormat.getNumberInstance();
        // Two fraction digits in the device locale: 0.8 shows as "0.80", or as "0,80" where the
        // comma is the decimal separator.
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);

        for (int hour = 0; hour < 24; hour++) {
            // Hours past the end of a short or null array start at 0.
            final float rate = hourlyRates != null && hour < hourlyRates.length ? hourlyRates[hour] : 0f;
            final View row = getLayoutInflater().inflate(R.layout.basis_rate_row, container, false);
            final RateRowHolder holder = new RateRowHolder(new RateEntry(hour, rate), row);
            row.setTag(R.id.view_holder, holder);
            if (holder.hourView != null) {
                // Hour 7 becomes "07:00".
                holder.hourView.setText(String.format(Locale.getDefault(), "%02d:00", hour));
            }
            if (holder.basisRateView != null) {
                holder.basisRateView.setText(format.format(rate));
                holder.basisRateView.setEnabled(editable);
                // The watcher is added after setText, so the initial text does not trigger a
                // parse.
                holder.basisRateView.addTextChangedListener(new RateWatcher(holder, row));
            }
            container.addView(row);
            rows.add(holder);
            // Queued on the row instead of run here, so the bar update waits for the row to be
            // attached.
            row.post(holder.barUpdater);
        }
        setView(layout);
    }

    /**
     * @return The rates currently shown, one per hour.
     */
    @NonNull
    public float[] getValues() {
        final float[] values = new float[rows.size()];
        for (int i = 0; i < values.length; i++) {
            // Reads the stored rates, not the text, so each value is the last one RateWatcher
            // saved, or the initial rate.
            values[i] = rows.get(i).item.rate;
        }
        return values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button needs no handling here, because the dialog closes by itself after
        // any button.
        if (which == BUTTON_POSITIVE && editable && filler != null) {
            filler.fillValues(this, getValues());
        }
    }

    /**
     * Keeps the rate of a row in step with its input and redraws its bar.
     */
    static class RateWatcher implements TextWatcher {
        @NonNull
        final RateRowHolder holder;
        @NonNull
        final View row;

        RateWatcher(@NonNull RateRowHolder holder, @NonNull View row) {
            this.holder = holder;
            this.row = row;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            float value = 0f;
            if (s != null && s.length() > 0) {
                try {
                    // Three attempts: plain float syntax ("1.5"), then the locale's number format
                    // ("1,5" in a decimal-comma locale), then the text with commas replaced by
                    // dots.
                    value = Float.parseFloat(s.toString());
                } catch (NumberFormatException notPlain) {
                    try {
                        value = NumberFormat.getNumberInstance().parse(s.toString()).floatValue();
                    } catch (java.text.ParseException e) {
                        try {
                            value = Float.parseFloat(s.toString().replace(',', '.'));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
            // Empty or unparsable text counts as 0 and negative values are clamped, so "-2" stores
            // 0.
            holder.item.rate = Math.max(0f, value);
            row.post(holder.barUpdater);
        }
    }
}
