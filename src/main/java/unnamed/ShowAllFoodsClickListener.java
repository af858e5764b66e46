/*
 * Opens the stored category through the tree adapter's fragment, calling showCategory rather than
 * showCategoryFoods as the other listeners do.
 */
package unnamed;

import android.view.View;

class ShowAllFoodsClickListener
  implements View.OnClickListener
{
  final FoodCategoryTreeAdapter adapter;
  final long categoryId;

  ShowAllFoodsClickListener(FoodCategoryTreeAdapter paramFoodCategoryTreeAdapter, long paramLong)
  {
    this.adapter = paramFoodCategoryTreeAdapter;
    this.categoryId = paramLong;
  }

  @Override
  public void onClick(View paramView)
  {
    adapter.fragment.showCategory(this.categoryId);
  }
}
