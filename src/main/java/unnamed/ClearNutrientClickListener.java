/*
 * Click handler that forwards each click to addPortion on the NutrientAdapter it was constructed
 * with.
 */
package unnamed;

import android.view.View;

class ClearNutrientClickListener implements View.OnClickListener {
  final NutrientAdapter parent;

  ClearNutrientClickListener(NutrientAdapter parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View v) {
    parent.addPortion();
  }
}
