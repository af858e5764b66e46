/*
 * Opens the meal fragment's food picker on click, reaching the fragment through the loader's
 * mealFragment field.
 */
package unnamed;

import android.view.View;

class AddFoodClickListener implements View.OnClickListener {
    final FoodListLoader loader;

    AddFoodClickListener(FoodListLoader foodListLoader) {
        this.loader = foodListLoader;
    }

    @Override
    public void onClick(View v) {
        this.loader.mealFragment.openFoodPicker();
    }
}
