/*
 * Nutrient row holder that also keeps the row's second input view, looked up once by id when
 * built.
 */
package unnamed;

import android.view.View;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Nutrient;

public class ButtonViewHolder extends NutrientViewHolder {
    final View button2;

    ButtonViewHolder(Nutrient theNutrient, int theIndex, View row) {
        super(theNutrient, theIndex, row);
        this.button2 = row.findViewById(ViewIds.input2);
    }
}
