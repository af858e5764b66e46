/*
 * Click handler that forwards each click to showResetDialog on the NutrientAdapter it was
 * constructed with.
 */
package unnamed;

import android.view.View;

class FillDefaultsClickListener implements View.OnClickListener {
  final NutrientAdapter parent;

  FillDefaultsClickListener(NutrientAdapter parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View v) {
    parent.showResetDialog();
  }
}
