/*
 * Unregisters the favorite meals content observer when the watched view leaves the window.
 * Attaching does nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.FavoriteMealsData;

public class FavoriteMealsDetachListener implements View.OnAttachStateChangeListener {
    final FavoriteMealsData favoriteMeals;
    final Context context;

    public FavoriteMealsDetachListener(FavoriteMealsData data, Context context) {
        this.favoriteMeals = data;
        this.context = context;
    }

    public void onViewAttachedToWindow(View v) {
    }

    public void onViewDetachedFromWindow(View v) {
        // Uses the context stored at construction, not the view's own context.
        this.favoriteMeals.unregisterObserver(this.context);
    }
}
