/*
 * Menu handler for one favorite meal, where the fragment's hasFoods result picks which of two
 * fragment calls receives the meal.
 */
package unnamed;

import android.view.MenuItem;

import com.bralatia.diabetescoach.FavoriteMeal;

class FavoriteMealMenuListener implements MenuItem.OnMenuItemClickListener {
    final FavoriteMeal meal;
    final EditMealFragment mealFragment;

    FavoriteMealMenuListener(EditMealFragment editMealFragment, FavoriteMeal favoriteMeal) {
        this.mealFragment = editMealFragment;
        this.meal = favoriteMeal;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With foods present the meal goes to access$3200, with none to access$3400, the same
        // split FoodPopupMenuListener makes for negative item ids.
        if (this.mealFragment.hasFoods()) {
            EditMealFragment.access$3200(this.mealFragment, this.meal);
        } else {
            EditMealFragment.access$3400(this.mealFragment, this.meal);
        }
        return false;
    }
}
