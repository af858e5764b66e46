/*
 * Click handler that forwards each click to addCategory on the NutrientAdapter it was constructed
 * with.
 */
package unnamed;

import android.view.View;

class ResetClickListener2 implements View.OnClickListener {
  final NutrientAdapter parent;

  ResetClickListener2(NutrientAdapter parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View v) {
    parent.addCategory();
  }
}
