/*
 * On a dialog button press, hands the favorite meal fixed at construction to
 * EditMealFragment.access$3400, the same call FavoriteMealMenuListener makes when the meal has no
 * foods.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.FavoriteMeal;

class DeleteFavoriteDialogListener implements DialogInterface.OnClickListener {
    final FavoriteMeal meal;
    final EditMealFragment mealFragment;

    DeleteFavoriteDialogListener(EditMealFragment editMealFragment, FavoriteMeal favoriteMeal) {
        this.mealFragment = editMealFragment;
        this.meal = favoriteMeal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditMealFragment.access$3400(this.mealFragment, this.meal);
    }
}
