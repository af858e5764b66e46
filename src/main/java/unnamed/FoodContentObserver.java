/*
 * Content observer that refreshes the meal fragment's favorite and recent buttons on every change
 * it is told of, with callbacks posted to the given handler.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

class FoodContentObserver extends ContentObserver {
    final EditMealFragment mealFragment;

    FoodContentObserver(EditMealFragment editMealFragment, Handler handler) {
        super(handler);
        this.mealFragment = editMealFragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.mealFragment.updateFavoriteButtonState();
        this.mealFragment.updateRecentButtonState();
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning true also delivers changes reported as the app's own.
        return true;
    }
}
