/*
 * Reacts to a portion-type choice in a portion row. It adapts the weight input to the chosen type,
 * replaces the row's PortionSize with one carrying that type, and refreshes the adapter's portion
 * buttons.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.bralatia.base.food.FullFoodData.PortionSize;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Nutrient;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase.PortionType;

public class PortionSpinnerListener implements OnItemSelectedListener {
    final EditFoodDialogFragmentBase fragment;
    final NutrientInputViewHolder portionHolder;
    final Nutrient nutrient;

    public PortionSpinnerListener(EditFoodDialogFragmentBase fragment, NutrientInputViewHolder portionHolder, Nutrient nutrient) {
        this.fragment = fragment;
        this.portionHolder = portionHolder;
        this.nutrient = nutrient;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens until the holder has a number input and the fragment has an adapter,
        // which the button refresh at the end needs.
        if (this.portionHolder.numberInput != null && fragment.adapter != null) {
            PortionType portionType = fragment.portionTypes[position];
            boolean isWeightBased = portionType.isWeightBased();
            this.portionHolder.numberInput.setEnabled(isWeightBased);
            // The weight field is enabled and shown only for weight-based types. It always gets
            // the gram suffix and takes focus.
            this.portionHolder.numberInput.setVisibility(isWeightBased ? View.VISIBLE : View.GONE);
            this.portionHolder.numberInput.setSuffix(fragment.getString(ResourceIds.unit_gram));
            this.portionHolder.numberInput.requestFocus();
            PortionSize portionSize = this.nutrient.getPortionSize();
            // A new PortionSize replaces any existing one, keeping its weight, or using 0 for a
            // first choice. It is linked to the food's rowId, or to -1 when there is no food, and
            // its last flag is true only for the row at list position 50.
            if (portionSize == null) {
                this.nutrient.setPortionSize(new PortionSize(EditFoodDialogFragmentBase.getFood(fragment) != null ? EditFoodDialogFragmentBase.getFood(fragment).rowId : -1L, portionType.id, 0, this.portionHolder.index == 50));
            } else {
                this.nutrient.setPortionSize(new PortionSize(EditFoodDialogFragmentBase.getFood(fragment) != null ? EditFoodDialogFragmentBase.getFood(fragment).rowId : -1L, portionType.id, portionSize.weight, this.portionHolder.index == 50));
            }
            // The refresh lets updatePortionButton see the new selection when it decides whether
            // another portion can be added.
            fragment.adapter.updatePortionButton();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
