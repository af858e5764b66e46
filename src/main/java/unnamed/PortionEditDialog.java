/*
 * Wraps a portion picker in an alert dialog and reports the confirmed portion to a callback. The
 * constructor inflates the layout, seeds the picker with a food, an amount and a unit, and posts
 * an EditorActionAttacher with the picker 300 ms later. Both the positive button and the
 * attacher's Done listener end in applyPortion, which reads grams, value and unit from the picker.
 * The picker's food, unit and grams are written to the instance-state bundle and read back from
 * it, so the dialog can be recreated with the same values.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.widgets.PortionPicker;

public class PortionEditDialog extends AlertDialog implements DialogInterface.OnClickListener, PortionChangeListener {
    private final PortionDialogCallback callback;
    private final PortionPicker portionPicker;

    /**
     * Theme 0 lets AlertDialog resolve its default dialog theme.
     */
    public PortionEditDialog(Context context, PortionDialogCallback portionDialogCallback, FoodData foodData, double d, int i, DiaryUriProvider contentUris) {
        this(context, 0, portionDialogCallback, foodData, d, i, contentUris);
    }

    public PortionEditDialog(Context context, int themeResId, PortionDialogCallback portionDialogCallback, FoodData foodData, double d, int i, DiaryUriProvider contentUris) {
        super(context, themeResId);
        this.callback = portionDialogCallback;
        setIcon(0);
        setTitle(ResourceIds.title_edit_portion);
        Context dialogContext = getContext();
        // -1 is DialogInterface.BUTTON_POSITIVE, the value onClick checks before applying the
        // portion.
        setButton(-1, dialogContext.getText(ResourceIds.done), this);
        View inflate = ((LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.portion_custom_input_dialog, null);
        // The layout is inflated with a null root; a null result fails here rather than later at
        // findViewById.
        if (inflate == null) {
            throw new IllegalStateException("Could not inflate custom portion input layout");
        }
        setView(inflate);
        this.portionPicker = (PortionPicker) inflate.findViewById(ViewIds.portion_picker);
        this.portionPicker.setContentUris(contentUris);
        // The picker is seeded before the change listener is attached, so the listener is not
        // registered during seeding.
        this.portionPicker.initialize2(foodData, d, i);
        this.portionPicker.setOnPortionChangedListener(this);
        // The attacher runs on the picker's message queue after a 300 ms delay instead of during
        // construction.
        this.portionPicker.postDelayed(new EditorActionAttacher(this, this.portionPicker), 300);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setInverseBackgroundForced(true);
        }
        // Asks for the soft keyboard to be shown whenever the dialog window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Changes are ignored here; the picker's values are read only when the portion is applied.
     */
    public void onPortionChanged(PortionPicker picker, double d, double d2, int i) {
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                applyPortion();
                return;
            default:
                return;
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle onSaveInstanceState = super.onSaveInstanceState();
        PortionPicker picker = this.portionPicker;
        // Keys "food", "unit" and "amount" must match those read in onRestoreInstanceState.
        onSaveInstanceState.putParcelable("food", picker.getFood());
        onSaveInstanceState.putInt("unit", picker.getUnit());
        onSaveInstanceState.putDouble("amount", picker.getGramsOfFood());
        return onSaveInstanceState;
    }

    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        FoodData foodData = (FoodData) bundle.getParcelable("food");
        int i = bundle.getInt("unit");
        double d = bundle.getDouble("amount");
        PortionPicker picker = this.portionPicker;
        picker.setFood(foodData);
        picker.setUnit(i);
        picker.setGramsOfFood(d);
    }

    /**
     * Shared by the positive button and the Done action listener. With a null callback nothing
     * happens. Focus is cleared before the three values are read and handed to the callback.
     */
    final void applyPortion() {
        PortionDialogCallback portionDialogCallback = this.callback;
        if (portionDialogCallback != null) {
            PortionPicker picker = this.portionPicker;
            picker.clearFocus();
            portionDialogCallback.onPortionConfirmed(this, picker, picker.getGramsOfFood(), picker.getValue(), picker.getUnit());
        }
    }
}
