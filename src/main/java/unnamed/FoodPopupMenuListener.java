/*
 * Handles clicks in a popup menu whose item ids encode three kinds of entries. One fixed id
 * toggles the meal's favorite state, other negative ids pick a favorite meal from a map, and
 * non-negative ids pick a favorite food by its position. Favorite foods are read from the content
 * provider through the statistics URI of the given FoodUris.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.bralatia.diabetescoach.FavoriteMeal;

import java.util.HashMap;

class FoodPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Looked up with a Long key, so only Long keys can match.
     */
    final HashMap favoriteMeals;
    final EditMealFragment mealFragment;
    final Context context;
    final FoodUris foodUris;

    FoodPopupMenuListener(EditMealFragment editMealFragment, Context context, HashMap hashMap, FoodUris foodUris) {
        this.mealFragment = editMealFragment;
        this.context = context;
        this.favoriteMeals = hashMap;
        this.foodUris = foodUris;
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        Cursor query;
        // item for toggling the meal as favorite
        if (itemId == -2147483647) {
            this.mealFragment.toggleFavorite(this.context);
        } else if (itemId < 0) {
            // negative ids carry the id of a favorite meal
            FavoriteMeal favoriteMeal = (FavoriteMeal) this.favoriteMeals.get((long) -itemId);
            if (favoriteMeal != null) {
                if (this.mealFragment.hasFoods()) {
                    EditMealFragment.access$3200(this.mealFragment, favoriteMeal);
                } else {
                    EditMealFragment.access$3400(this.mealFragment, favoriteMeal);
                }
            }
        } else {
            // non-negative ids are the position among the favorite foods
            try {
                // The item id becomes the OFFSET, so id 3 returns the fourth favorite food in the
                // localized order, and LIMIT 1 keeps a single row. An exception or a null cursor
                // ends the click.
                query = this.context.getContentResolver().query(this.foodUris.getStatisticsUri(), new String[]{"_id"}, "is_favorite=1", null, FoodContract.getLocalizedOrderBy() + " LIMIT 1 OFFSET " + itemId);
                if (query == null) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            // Both branches close the cursor; an offset past the last favorite gives no row and
            // nothing opens for editing.
            if (query.moveToFirst()) {
                long j = query.getLong(0);
                query.close();
                this.mealFragment.editFoodById(j);
            } else {
                query.close();
            }
        }
        // Every path returns false, so the click is never reported as consumed.
        return false;
    }
}
