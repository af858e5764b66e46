/*
 * Callback contract that receives the edit fragment, the edited food, the original food and the
 * portion sizes in one call.
 */
package unnamed;

import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.food.FullFoodData.PortionSize;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;

public interface FoodDataCallback {
  public void apply(EditFoodDialogFragmentBase fragment, FullFoodData food, FullFoodData original, FullFoodData.PortionSize[] portions);
}
