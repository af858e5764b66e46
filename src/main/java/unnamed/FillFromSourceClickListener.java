/*
 * Click handler that forwards each click to showDeleteDialog on the NutrientAdapter it was
 * constructed with.
 */
package unnamed;

import android.view.View;

class FillFromSourceClickListener implements View.OnClickListener {
  final NutrientAdapter parent;

  FillFromSourceClickListener(NutrientAdapter parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View v) {
    parent.showDeleteDialog();
  }
}
