/*
 * Shows the recent foods menu anchored to the clicked view, through the loader's meal fragment.
 */
package unnamed;

import android.view.View;

class RecentFoodsClickListener implements View.OnClickListener {
    final FoodListLoader loader;

    RecentFoodsClickListener(FoodListLoader foodListLoader) {
        this.loader = foodListLoader;
    }

    @Override
    public void onClick(View v) {
        this.loader.mealFragment.showRecentFoodsMenu(v);
    }
}
