/*
 * Click handler that toggles a meal's favorite state and then asks the data's listener to rebind.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.bralatia.diabetescoach.FavoriteMeal;
import com.bralatia.diabetescoach.dynamiclayout.FavoriteMealsData;

class FavoriteToggleClickListener implements View.OnClickListener {
    final FavoriteMealsBinder binder;
    final FavoriteMeal meal;
    final Context context;
    final boolean favorite;

    FavoriteToggleClickListener(FavoriteMealsBinder binder, FavoriteMeal meal, Context context, boolean favorite) {
        this.binder = binder;
        this.meal = meal;
        this.context = context;
        this.favorite = favorite;
    }

    public void onClick(View v) {
        // isSaved is passed the inverse of the flag captured at construction. The rebind happens
        // only when that call returns true and a listener exists. The listener is fetched again
        // for the call.
        if(this.meal.isSaved(this.context, !this.favorite, null) && FavoriteMealsData.getListener(this.binder.favoriteMeals) != null) {
            FavoriteMealsData.getListener(this.binder.favoriteMeals).bind();
        }

    }
}
