/*
 * Click handler that forwards each click to removeCategory on the NutrientAdapter it was
 * constructed with.
 */
package unnamed;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
  final NutrientAdapter parent;

  SelectAllClickListener(NutrientAdapter parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View v) {
    parent.removeCategory();
  }
}
