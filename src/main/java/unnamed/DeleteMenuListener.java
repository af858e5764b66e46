/*
 * Menu item handler that opens the food with the stored id through the fragment's editFoodById.
 */
package unnamed;

import android.view.MenuItem;

class DeleteMenuListener implements MenuItem.OnMenuItemClickListener {
    final long foodId;
    final EditMealFragment mealFragment;

    DeleteMenuListener(EditMealFragment editMealFragment, long j) {
        this.mealFragment = editMealFragment;
        this.foodId = j;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        this.mealFragment.editFoodById(this.foodId);
        // Returning false leaves the click unconsumed, so normal menu handling continues.
        return false;
    }
}
