/*
 * Row holder for nutrients whose number is typed into the ExtendedEditText under ViewIds.input2.
 * Because getInput is overridden to return that field, the inherited setText(CharSequence) and
 * setValue write there instead of the base input view. The spinner helpers still use the base
 * input view.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Nutrient;
import com.bralatia.base.widgets.ExtendedEditText;

public class NutrientInputViewHolder extends NutrientViewHolder {
  final ExtendedEditText numberInput;

  public static NutrientInputViewHolder from(View view) {
    // Returns null for a missing view, for a missing tag, or for a tag that holds a plain
    // NutrientViewHolder.
    Object tag = (view == null) ? null : view.getTag(ViewIds.view_holder);
    return tag instanceof NutrientInputViewHolder ? (NutrientInputViewHolder) tag : null;
  }

  NutrientInputViewHolder(final Nutrient nutrient, int position, View root) {
    super(nutrient, position, root);
    // The view under this id must be an ExtendedEditText, or the cast throws ClassCastException.
    // If no view has this id, the field stays null and setText does nothing.
    numberInput = (ExtendedEditText) root.findViewById(ViewIds.input2);
  }

  public ExtendedEditText getNumberInput() {
    return numberInput;
  }

  public void setNumber(int number) {
    setText(Integer.toString(number));
  }

  public void setText(String text) {
    if (numberInput != null) {
      numberInput.setText(text);
    }
  }

  @Override
  public EditText getInput() {
    return numberInput;
  }

  public boolean hasSpinnerSelection() {
    Spinner spinner = getSpinner();
    // Position 0 counts as no selection, and so does a row without a spinner.
    return spinner != null && spinner.getSelectedItemPosition() != 0;
  }

  public void setSpinnerSelection(int position) {
    Spinner spinner = getSpinner();
    if (spinner != null) {
      spinner.setSelection(position);
    }
  }

}
