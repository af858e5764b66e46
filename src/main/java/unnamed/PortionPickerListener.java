/*
 * Receives the confirmed portion from PortionEditDialog and hands it to the fragment's target
 * fragment as an activity result, then dismisses the dialog fragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.widgets.PortionPicker;

class PortionPickerListener implements PortionDialogCallback {

    final PortionPickerDialogFragment fragment;
    final FoodData foodData;

    PortionPickerListener(PortionPickerDialogFragment fragment, FoodData foodData) {
        this.fragment = fragment;
        this.foodData = foodData;
    }

    @Override
    public void onPortionConfirmed(PortionEditDialog dlg, PortionPicker view, double portion1, double portion2, int unit) {
        // Without a target fragment the result is dropped, but the dialog is still dismissed.
        if (this.fragment.getTargetFragment() != null) {
            Intent intent = new Intent()
                    .putExtra("food_data", this.foodData)
                    .putExtra("amount", portion1)
                    .putExtra("unit", unit);

            // Only portion1 is returned as "amount"; portion2 is not passed on.
            this.fragment.getTargetFragment().onActivityResult(this.fragment.getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        this.fragment.dismiss();
    }
}
