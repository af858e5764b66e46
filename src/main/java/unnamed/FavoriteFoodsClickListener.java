/*
 * Shows the favorite meals menu anchored to the clicked view, through the meal fragment held by
 * the loader.
 */
package unnamed;

import android.view.View;

class FavoriteFoodsClickListener implements View.OnClickListener {
    final FoodListLoader loader;

    FavoriteFoodsClickListener(FoodListLoader foodListLoader) {
        this.loader = foodListLoader;
    }

    @Override
    public void onClick(View v) {
        this.loader.mealFragment.showFavoriteMealsMenu(v);
    }
}
