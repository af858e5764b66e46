/*
 * Nutrient row holder whose second input is a Spinner, plus a lookup that recovers a holder stored
 * in a row's tag.
 */
package unnamed;

import android.view.View;
import android.widget.Spinner;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Nutrient;

public class SpinnerViewHolder extends NutrientViewHolder {
    final Spinner spinner;

    /**
     * Gives null for a null row, a missing tag or another holder type.
     */
    public static SpinnerViewHolder fromView2(View row) {
        Object holder = row == null ? null : row.getTag(ViewIds.view_holder);
        if (holder instanceof SpinnerViewHolder) {
            return (SpinnerViewHolder) holder;
        }
        return null;
    }

    SpinnerViewHolder(Nutrient theNutrient, int theIndex, View row) {
        super(theNutrient, theIndex, row);
        this.spinner = (Spinner) row.findViewById(ViewIds.input2);
    }

    public Spinner getSpinner2() {
        return this.spinner;
    }

    /**
     * Position 0 counts as no choice; a missing spinner also gives false.
     */
    public boolean hasSelection() {
        Spinner spinner = getSpinner();
        return spinner != null && spinner.getSelectedItemPosition() != 0;
    }

    public void selectItem(int position) {
        Spinner spinner = getSpinner();
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Does nothing if the row had no second input.
     */
    public void selectItemInView(int index) {
        if (this.spinner != null) {
            this.spinner.setSelection(index);
        }
    }
}
