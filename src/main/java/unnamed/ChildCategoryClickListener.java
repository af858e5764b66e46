/*
 * Handles a tap on a child row of a category tree by reading that row's cursor and asking the
 * fragment to show foods; it returns false when the adapter has no child cursor at that position.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;

class ChildCategoryClickListener
  implements ExpandableListView.OnChildClickListener
{
  final FoodCategoriesFragment2 fragment;
  final CursorTreeAdapter adapter;

  ChildCategoryClickListener(FoodCategoriesFragment2 paramFoodCategoriesFragment, CursorTreeAdapter paramCursorTreeAdapter)
  {
    this.fragment = paramFoodCategoriesFragment;
    this.adapter = paramCursorTreeAdapter;
  }

  @Override
  public boolean onChildClick(ExpandableListView paramExpandableListView, View paramView, int paramInt1, int paramInt2, long paramLong)
  {
    boolean bool = false;
    Cursor localCursor = this.adapter.getChild(paramInt1, paramInt2);
    if (localCursor == null) {
      // The click is not consumed here, so the method returns false.
      Log.e("FoodCategoriesFragment", "onActivityCreated() => OnChildClick Cannot get child");
    } else {
      // Column 3 is always passed as the first argument.
      long l1 = localCursor.getLong(3);

      // When column 2 holds 1, the second argument is -1; otherwise it is column 0, e.g. flag 0
      // and column 0 = 42 gives 42.
      long l2 = localCursor.getInt(2) == 1 ? 1 : 0;
      l2 = l2 != 0 ? -1L : localCursor.getLong(0);
      this.fragment.showCategoryFoods(l1, l2);
      bool = true;
    }
    return bool;
  }
}
