/*
 * Click handler for a section title row. It picks a pair of bounds by the title's type and passes
 * them, with the adapter's fragment, to the static setNutrientVisibility.
 */
package unnamed;

import android.view.View;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Nutrient;

class NutrientSectionClickListener implements View.OnClickListener {
  final NutrientAdapter parent;
  final EditFoodDialogFragmentBase.Nutrient nutrient;

  NutrientSectionClickListener(NutrientAdapter parent, EditFoodDialogFragmentBase.Nutrient nutrient) {
    this.parent = parent;
    this.nutrient = nutrient;
  }

  @Override
  public void onClick(View v) {
    // Each section title toggles the range of rows that belong to it
    switch (nutrient.getType()) {
      // The bounds are literals, so they match the rows only while those rows keep their
      // positions. A null type would make this switch throw NullPointerException.
      case TITLE_NAME:
        EditFoodDialogFragmentBase.setNutrientVisibility(parent.fragment, 1, 2);
        break;
      case TITLE_CATEGORY:
        EditFoodDialogFragmentBase.setNutrientVisibility(parent.fragment, 4, 8);
        break;
      case TITLE_DEFAULT_PORTION:
        EditFoodDialogFragmentBase.setNutrientVisibility(parent.fragment, 50, 56);
        break;
      case TITLE_NUTRIENTS_IN_100_GRAMS:
        EditFoodDialogFragmentBase.setNutrientVisibility(parent.fragment, 10, 24);
        break;
      case TITLE_MACRO_MINERALS:
        EditFoodDialogFragmentBase.setNutrientVisibility(parent.fragment, 26, 31);
        break;
      case TITLE_TRACE_MINERALS:
        EditFoodDialogFragmentBase.setNutrientVisibility(parent.fragment, 33, 35);
        break;
      case TITLE_VITAMINS:
        EditFoodDialogFragmentBase.setNutrientVisibility(parent.fragment, 37, 48);
        break;
      // Types not listed fall out of the switch, so a click on such a row does nothing.
      case TITLE_OTHERS:
        EditFoodDialogFragmentBase.setNutrientVisibility(parent.fragment, 58, 63);
        break;
    }
  }
}
