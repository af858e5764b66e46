/*
 * Callback for a confirmed portion dialog that resets the fragment's dialog state and then adds
 * the stored food with the chosen portion.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.widgets.PortionPicker;

class PortionConfirmListener implements PortionDialogCallback {
    final FullFoodData foodData;
    final EditMealFragment mealFragment;

    PortionConfirmListener(EditMealFragment editMealFragment, FullFoodData fullFoodData) {
        this.mealFragment = editMealFragment;
        this.foodData = fullFoodData;
    }

    @Override
    public void onPortionConfirmed(@NonNull PortionEditDialog dialog, @NonNull PortionPicker portionPicker, double portion, double unused, int quantifierId) {
        this.mealFragment.resetDialogState();
        // Only the portion is used; the second double and the quantifier id are ignored, and the
        // reset always runs before the add.
        this.mealFragment.addFood(this.foodData, portion);
    }
}
