/*
 * Counterpart of PortionConfirmListener for a food already in the meal: on confirmation it resets
 * the dialog state and updates the amount at the stored index.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.widgets.PortionPicker;

class PortionIndexConfirmListener implements PortionDialogCallback {
    final FullFoodData foodData;
    final EditMealFragment mealFragment;
    /**
     * Captured when the listener is built and passed unchanged to updateFoodAmount together with
     * the stored food and the new portion.
     */
    final int index;

    PortionIndexConfirmListener(EditMealFragment editMealFragment, int i, FullFoodData fullFoodData) {
        this.mealFragment = editMealFragment;
        this.index = i;
        this.foodData = fullFoodData;
    }

    @Override
    public void onPortionConfirmed(@NonNull PortionEditDialog dialog, @NonNull PortionPicker portionPicker, double portion, double unused, int quantifierId) {
        this.mealFragment.resetDialogState();
        this.mealFragment.updateFoodAmount(this.index, this.foodData, portion);
    }
}
