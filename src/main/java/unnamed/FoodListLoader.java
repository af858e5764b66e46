/*
 * Deferred setup of the meal-editing screen, run once the fragment's view exists. It fills the
 * food list either from the saved instance state or from the fragment arguments, and restores a
 * dialog that was open. It then builds the add, recent and favorites action buttons and finally
 * sets up the foods container on the root view.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.List;

class FoodListLoader implements Runnable {
    final Bundle savedState;
    final EditMealFragment mealFragment;
    final View rootView;

    FoodListLoader(EditMealFragment editMealFragment, Bundle bundle, View view) {
        this.mealFragment = editMealFragment;
        this.savedState = bundle;
        this.rootView = view;
    }

    @Override
    public void run() {
        // If the fragment is no longer attached to an activity, nothing is done, because the
        // inflater and the buttons need an activity.
        if (this.mealFragment.getActivity() != null) {
            LayoutInflater from = LayoutInflater.from(this.mealFragment.getActivity());
            // A non-null saved state means recreation, so its "food_list" takes priority over the
            // original arguments.
            if (this.savedState == null) {
                Bundle arguments = this.mealFragment.getArguments();
                if (arguments == null) {
                    // With neither saved state nor arguments, access$2600 is called with 0, 0; it
                    // is called again below with the actual food count.
                    EditMealFragment.access$2600(this.mealFragment, 0, 0);
                } else {
                    ArrayList parcelableArrayList = arguments.getParcelableArrayList("food_list");
                    EditMealFragment.access$3000(this.mealFragment, from, parcelableArrayList);
                }
            } else {
                ArrayList parcelableArrayList2 = this.savedState.getParcelableArrayList("food_list");
                EditMealFragment.access$3000(this.mealFragment, from, parcelableArrayList2);
                int i = this.savedState.getInt("shown_dialog_type", 0);
                // Dialog type 0 means no dialog was showing; for other types the list index and
                // food id default to -1 when their keys are missing.
                if (i != 0) {
                    int i2 = this.savedState.getInt("shown_dialog_associated_food_list_index", -1);
                    long j = this.savedState.getLong("shown_dialog_associated_food_id", -1);
                    Bundle bundle = this.savedState.getBundle("dialog_state");
                    EditMealFragment.access$2800(this.mealFragment, i, i2, j, bundle);
                }
            }
            List<FoodAmount> foods = this.mealFragment.getMealFoods();
            EditMealFragment editMealFragment = this.mealFragment;
            // A null food list counts as zero, so access$2600 always receives a non-negative size.
            int size = foods == null ? 0 : foods.size();
            EditMealFragment.access$2600(editMealFragment, size, 0);
            // The add button sits at position 0 with the positive background; the two buttons
            // below use positions 1 and 2 and pass -1 for the background attribute.
            this.mealFragment.addTabButton = ActionButtonHelper.createTextButton(this.mealFragment, 0, R.id.addFoodButton, R.attr.colorPositiveBackground, R.attr.iconAddInActionBar, this.mealFragment.getText(R.string.action_add_food), null, new AddFoodClickListener(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.mealFragment.recentTabButton = ActionButtonHelper.createTextButton(this.mealFragment, 1, R.id.recentFoodsButton, -1, R.attr.iconTimeInActionBar, this.mealFragment.getText(R.string.recent), null, new RecentFoodsClickListener(this));
                this.mealFragment.favoritesTabButton = ActionButtonHelper.createTextButton(this.mealFragment, 2, R.id.favoriteFoodsButton, -1, R.attr.iconFavoriteInActionBar, this.mealFragment.getText(R.string.favorites), null, new FavoriteFoodsClickListener(this));
                // Relayout must follow creation of all three buttons, so that it sees the complete
                // set.
                ActionButtonHelper.relayoutButtons(this.mealFragment.getView(), this.mealFragment);
                // Posting the refresh queues it on the view's message queue, so it runs after the
                // current layout work rather than inside it.
                this.rootView.post(new RefreshRunnable3(this));
            }
            // Runs on every API level, even where the recent and favorites buttons are not
            // created.
            this.mealFragment.setupFoodsContainer(this.rootView);
        }
    }
}
