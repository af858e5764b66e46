/*
 * Dialog button handler that merges food with otherFood through FullFoodDataBuilder and loads
 * otherFood's portion sizes with the stored context and provider. It hands both to
 * setFoodAndPortions on the adapter's fragment.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;

class SaveFoodClickListener implements DialogInterface.OnClickListener {
  final NutrientAdapter parent;
  final FullFoodData food;
  final FullFoodData otherFood;
  final Context context;
  final DiaryUriProvider callback;

  SaveFoodClickListener(NutrientAdapter parent, FullFoodData food, FullFoodData otherFood, Context context, DiaryUriProvider callback) {
    this.parent = parent;
    this.food = food;
    this.otherFood = otherFood;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Portions come only from otherFood. Java evaluates arguments left to right, so the merged
    // food is built before the portions load.
    EditFoodDialogFragmentBase.setFoodAndPortions(parent.fragment, FullFoodDataBuilder.createMerged(food, otherFood).build(), otherFood.loadPortionSizes(context, callback));
  }
}
