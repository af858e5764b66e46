/*
 * Menu-item handler that opens foods for the category held by the enclosing long-click listener.
 */
package unnamed;

import android.view.MenuItem;

class PopupItemClickListener
  implements MenuItem.OnMenuItemClickListener
{
  final GridItemLongClickListener outer;
  final boolean isChild;
  final long categoryId;

  PopupItemClickListener(GridItemLongClickListener paramGridItemLongClickListener, boolean paramBoolean, long paramLong)
  {
    this.outer = paramGridItemLongClickListener;
    this.isChild = paramBoolean;
    this.categoryId = paramLong;
  }

  @Override
  public boolean onMenuItemClick(MenuItem paramMenuItem) {
    // The first argument comes from the outer listener, not this object; this object's id is
    // passed only when isChild is false, otherwise -1.
    outer.adapter.fragment.showCategoryFoods(this.outer.categoryId, this.isChild ? -1L : this.categoryId);

    return true;
  }
}
