/*
 * Callback for the finished edit that hands the target fragment, if one is set, the new data,
 * original data and portion sizes as an activity result. The dialog is dismissed in either case.
 */
package unnamed;

import android.content.Intent;

import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;

public class FoodResultListener implements FoodDataCallback {
    final EditFoodDialogFragmentBase fragment;

    public FoodResultListener(EditFoodDialogFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public void apply(EditFoodDialogFragmentBase fragment, FullFoodData foodData, FullFoodData originalData, FullFoodData.PortionSize[] portionSizes) {
        if (this.fragment.getTargetFragment() != null) {
            // -1 equals Activity.RESULT_OK, and the extra keys must match what the target reads.
            this.fragment.getTargetFragment().onActivityResult(this.fragment.getTargetRequestCode(), -1, (new Intent()).putExtra("food_data", foodData).putExtra("original_food_data", originalData).putExtra("portions", portionSizes));
        }

        this.fragment.dismiss();
    }
}
