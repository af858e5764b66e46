/*
 * Shows an editable list of per-time-slot BloodsugarCorrection.Data entries in an AlertDialog and
 * hands the resulting array to a listener when Done is pressed. The constructor reads units and
 * slot count from Settings, substitutes defaults when the given array is missing or has the wrong
 * length, and adds one row per slot, built by FactorEditorAdapter, to a LinearLayout. The factors
 * array is the shared state: smoothing, reset and state restore rewrite it, push each new Data
 * into its row's item through the view holder, then rebind all rows with refreshRows.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection.Data;
import com.bralatia.diabetescoach.diabetes.InsulinFactorUnit;
import com.bralatia.diabetescoach.free.R;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;

public class InsulinFactorDialog
        extends AlertDialog
        implements DialogInterface.OnClickListener {

    /**
     * May be null, in which case confirming only runs the focused field through the focus
     * listener.
     */
    @Nullable
    private final OnFactorsChangedListener listener;
    @NonNull
    final InsulinFactorUnit factorUnit;
    @NonNull
    private final CarbohydratesUnit carbUnit;
    @NonNull
    private final UnitSystem rounding;
    /**
     * One entry per slot, in the same order as the container's child rows; smoothing and reset
     * replace entries in place, restore replaces the whole array.
     */
    @NonNull
    BloodsugarCorrection.Data[] factors;
    @NonNull
    private final View.OnFocusChangeListener focusListener;
    @Nullable
    private final LinearLayout container;
    @NonNull
    private final BaseAdapter adapter;

    public InsulinFactorDialog(
            @NonNull Context context, int theme,
            @Nullable OnFactorsChangedListener listener,
            @Nullable BloodsugarCorrection.Data[] factors,
            boolean editable
    ) {
        super(context, theme);
        this.listener = listener;

        // Resource id 0 means no icon.
        setIcon(0);
        setTitle(R.string.pref_title_insulin_factors);

        final Context dialogContext = getContext();
        setButton(BUTTON_POSITIVE, dialogContext.getText(R.string.done), this);
        setButton(BUTTON_NEUTRAL, dialogContext.getText(R.string.action_smooth), this);
        setButton(BUTTON_NEGATIVE, dialogContext.getText(R.string.action_reset), this);

        // Units and slot count are read once here, so settings changed while the dialog is open do
        // not affect it.
        final Settings settings = Settings.getInstance2(context);
        this.factorUnit = settings.getInsulinFactorInputType();
        this.carbUnit = settings.getCarbohydratesUnit();
        this.rounding = settings.getUnitSystem();

        final View layout = getLayoutInflater()
                .inflate(R.layout.simple_scroll_linear_layout, null, false);
        this.container = (LinearLayout) layout.findViewById(android.R.id.list);

        TimeSlicing averageFactory = settings.getInsulinFactorPrecision();
        final InsulinFactorItem[] items = new InsulinFactorItem[averageFactory.slotsPerDay];
        // A missing array, or one whose length differs from the configured slot count, is replaced
        // by defaults; e.g. 24 stored entries with 48 slots configured yields 48 defaults.
        if (factors == null || factors.length != averageFactory.slotsPerDay) {
            factors = BloodsugarCorrection.createDefaults(averageFactory.slotsPerDay);
            final BloodsugarCorrection.Data[] finalFactors = factors;

            for (int hour = 0; hour < averageFactory.slotsPerDay;
                 hour += 1) {
                items[hour] = new InsulinFactorItem(hour, finalFactors[hour]);
            }
        } else {
            for (int hour = 0; hour < averageFactory.slotsPerDay;
                 hour += 1) {
                items[hour] = new InsulinFactorItem(hour, factors[hour]);
            }
        }
        // Assigned after the default substitution, so the field and the row items share the same
        // Data objects.
        this.factors = factors;

        // Two fixed decimals, so 1.5 shows as 1.50, with the locale's decimal separator.
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        {
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        this.focusListener = new FactorFocusListener(this, layout);
        final TextView.OnEditorActionListener editorActionListener =
                new FactorEditorActionListener(this, layout, container);
        // Each row is created once with no convertView and added in adapter order, so child i
        // belongs to slot i.
        this.adapter = new FactorEditorAdapter(this, items, editable, context, editorActionListener,
                focusListener, calendar, numberFormat);
        for (int i = 0, ii = adapter.getCount(); i < ii; ++i) {
            container.addView(adapter.getView(i, null, container));
        }
        setView(layout);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setInverseBackgroundForced(true);
        }
    }

    /**
     * Passes each existing child as the convertView so the adapter rebinds it in place instead of
     * creating a new row; does nothing with no container, adapter or rows.
     */
    private void refreshRows() {
        final LinearLayout container = this.container;
        final BaseAdapter adapter = this.adapter;
        if (container != null && adapter != null && adapter.getCount() != 0) {
            for (int i = 0, ii = adapter.getCount(); i < ii; ++i) {
                adapter.getView(i, container.getChildAt(i), container);
            }
        }
    }

    /**
     * Negative amounts give 0; otherwise the amount in the user's carbohydrate unit is turned into
     * grams under the configured unit system, then converted from INSULIN_PER_CARBS_UNIT into the
     * user's factor unit.
     */
    public double carbsToInsulin(float carbohydrates) {
        return carbohydrates < 0 ? 0 : InsulinFactorUnit.INSULIN_PER_CARBS_UNIT.convert(factorUnit,
                (float) carbUnit.toCarbohydrateGrams(carbohydrates, rounding));
    }

    /**
     * Any result below zero, including the -1 fallback passed to NumberParser, returns
     * defaultValue; otherwise the value goes from the factor unit to INSULIN_PER_CARBS_UNIT, then
     * from grams into the user's carbohydrate unit.
     */
    public float parseFactorInput(@Nullable TextView factorEdit, float defaultValue) {
        float factor = NumberParser.parseFloat(factorEdit, -1f);
        return factor < 0
                ? defaultValue
                : (float) carbUnit.fromCarbohydrateGrams(
                factorUnit.convert(InsulinFactorUnit.INSULIN_PER_CARBS_UNIT, factor), rounding);
    }

    /**
     * A null row, as getChildAt gives past the last child, or a tag of another type yields null,
     * so callers skip that slot.
     */
    @Nullable
    protected static ItemViewHolder getViewHolder(@Nullable final View row) {
        Object viewHolder = row == null ? null : row.getTag(R.id.view_holder);
        return viewHolder instanceof ItemViewHolder ? (ItemViewHolder) viewHolder : null;
    }

    /**
     * Dialog buttons exist only once the dialog has been created, so they are wired here; a
     * listener set directly on a button replaces the dialog's own handler, so its dismiss-on-click
     * no longer applies to the neutral and negative buttons.
     */
    @Override
    public void show() {
        super.show();

        final Window window = getWindow();
        // Clearing these flags lets the dialog's fields take focus and input-method input; the
        // soft input mode then asks for the keyboard to be shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final Button smoothButton = getButton(BUTTON_NEUTRAL);
        if (smoothButton != null) {
            smoothButton.setOnClickListener(new SmoothClickListener(this));
        }
        final Button resetButton = getButton(BUTTON_NEGATIVE);
        if (resetButton != null) {
            resetButton.setOnClickListener(new FactorResetClickListener(this));
        }
    }

    /**
     * After show() swaps the neutral and negative listeners, only Done arrives here; the negative
     * button has no case.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                confirmFactors();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                smoothFactors();
                break;
        }
    }

    /**
     * Each slot becomes an average of its neighbours within factorRange slots on either side,
     * weighted by BaseUtils.exponentialCurve(-x²) and wrapping around the end of the day; start
     * minute and duration are kept.
     */
    final void smoothFactors() {
        final LinearLayout container = this.container;
        if (container != null) {
            final BloodsugarCorrection.Data[] oldFactors = this.factors;
            final int k = oldFactors.length;
            // Neighbours are read from this snapshot because oldFactors is this.factors and is
            // overwritten during the loop; reading it directly would feed the freshly smoothed
            // slot i into slot i+1.
            final BloodsugarCorrection.Data[] bloodsugarCorrections =
                    Arrays.copyOf(oldFactors, k);
            // Half-width of the window is k/8, but at least 2: 24 slots give 3, 8 slots give 2;
            // with range 3, x is distance/1.2, so the farthest neighbour has x = 2.5 and curve
            // input -6.25.
            final int factorRange = Math.max(2, k / 8);

            for (int i = 0; i < k; ++i) {
                final BloodsugarCorrection.Data oldData = oldFactors[i];
                float sumAmount = 0, sumCorrection = 0, sumTarget = 0;
                float totalWeight = 0;
                // weighted average over neighbouring slots, wrapping around the day
                for (int j = i - factorRange; j <= i + factorRange; ++j) {
                    // Adding k before the modulo maps negative indices to the end of the day, e.g.
                    // i = 0, j = -3, k = 24 reads slot 21.
                    final BloodsugarCorrection.Data data = bloodsugarCorrections[(j + k) % k];
                    final float x = Math.abs(j - i) / (factorRange * 0.4f);
                    final float weight = BaseUtils.exponentialCurve(-x * x);
                    sumAmount += data.rate * weight;
                    sumCorrection += data.offset * weight;
                    sumTarget += data.amount * weight;
                    totalWeight += weight;
                }
                // Dividing by totalWeight keeps the result a true average whatever the weights sum
                // to.
                final BloodsugarCorrection.Data newData = oldFactors[i] =
                        new BloodsugarCorrection.Data(
                                sumAmount / totalWeight,
                                sumCorrection / totalWeight,
                                sumTarget / totalWeight,
                                oldData.startMinute(),
                                oldData.durationMinutes()
                        );
                final ItemViewHolder holder = getViewHolder(container.getChildAt(i));
                if (holder != null) {
                    holder.item.setData(newData);
                }
            }
            refreshRows();
        }
    }

    /**
     * Replaces each slot with Data.defaultLike of its current value, then updates the row items
     * and rows as smoothFactors does; nothing changes without a container.
     */
    final void resetFactors() {
        final LinearLayout container = this.container;
        if (container != null) {
            final int k = factors.length;
            for (int i = 0; i < k; ++i) {
                final BloodsugarCorrection.Data newData = factors[i] =
                        BloodsugarCorrection.Data.defaultLike(factors[i]);
                final ItemViewHolder holder = getViewHolder(container.getChildAt(i));
                if (holder != null) {
                    holder.item.setData(newData);
                }
            }
            refreshRows();
        }
    }

    /**
     * Saved under the key "factors", the same key onRestoreInstanceState reads back.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putParcelableArray("factors", factors);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final Parcelable[] parcelables = savedInstanceState.getParcelableArray("factors");
        if (parcelables != null) {
            // Copied into a Data[]-typed array, so an element of another Parcelable type throws
            // ArrayStoreException; slots beyond the existing rows have no holder and only change
            // the array.
            factors = Arrays.copyOf(parcelables, parcelables.length,
                    BloodsugarCorrection.Data[].class);
            final LinearLayout container = this.container;
            if (container != null) {
                for (int i = 0; i < factors.length; ++i) {
                    final ItemViewHolder holder = getViewHolder(container.getChildAt(i));
                    if (holder != null) {
                        holder.item.setData(factors[i]);
                    }
                }
                refreshRows();
            }
        }
    }

    /**
     * A focused factor field is first passed to the focus listener as if it had lost focus, so
     * text still being typed is handled the same way as on leaving the field before the listener
     * receives the factors.
     */
    final void confirmFactors() {
        {
            final View currentFocus = getCurrentFocus();
            if (currentFocus instanceof TextView && currentFocus.getId() == R.id.insulin_factor) {
                focusListener.onFocusChange(currentFocus, false);
            }
        }
        final OnFactorsChangedListener listener = this.listener;
        if (listener != null) {
            listener.onFactorsChanged(this, factors);
        }
    }
}
