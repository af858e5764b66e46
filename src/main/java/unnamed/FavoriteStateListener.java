/*
 * Callback that receives a food and its new favorite state when that state is toggled.
 */
package unnamed;

import com.bralatia.base.food.FoodData;

public interface FavoriteStateListener
{
	void onFavoriteStateToggled(FoodData food, boolean newState);
}
