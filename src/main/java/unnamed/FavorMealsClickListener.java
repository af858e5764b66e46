/*
 * Click handler for the favor-meals button that either toggles the current meal's favorite state
 * or shows a long toast about the pro flavor.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;

class FavorMealsClickListener implements View.OnClickListener {
    final EditMealFragment mealFragment;

    FavorMealsClickListener(EditMealFragment editMealFragment) {
        this.mealFragment = editMealFragment;
    }

    @Override
    public void onClick(View v) {
        // toggleFavorite runs when ProRestrictions.isRestricted returns true for FAVOR_MEALS; a
        // false result shows the toast instead.
        if (ProRestrictions.isRestricted(FavoriteTab.FAVOR_MEALS)) {
            this.mealFragment.toggleFavorite(v.getContext());
        } else {
            Toast.makeText(this.mealFragment.getActivity(), R.string.toast_require_pro_flavor_favor_meals, Toast.LENGTH_LONG).show();
        }
    }
}
