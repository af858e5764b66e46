/*
 * Click handler that forwards each click to removePortion on the NutrientAdapter it was
 * constructed with.
 */
package unnamed;

import android.view.View;

class ResetNutrientsClickListener implements View.OnClickListener {
  final NutrientAdapter parent;

  ResetNutrientsClickListener(NutrientAdapter parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View v) {
    parent.removePortion();
  }
}
