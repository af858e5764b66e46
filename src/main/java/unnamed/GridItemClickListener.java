/*
 * Opens the foods of the category id fixed at construction, passing -1 as the second argument,
 * through the fragment held by the grid adapter.
 */
package unnamed;

import android.view.View;

class GridItemClickListener
  implements View.OnClickListener
{
  final FoodCategoryGridAdapter adapter;
  final long categoryId;

  GridItemClickListener(FoodCategoryGridAdapter paramFoodCategoryGridAdapter, long paramLong)
  {
    this.adapter = paramFoodCategoryGridAdapter;
    this.categoryId = paramLong;
  }

  @Override
  public void onClick(View paramView)
  {
    adapter.fragment.showCategoryFoods(this.categoryId, -1L);
  }
}
