/*
 * Callback contract for marking or unmarking a food as a favorite.
 */
package unnamed;

import com.bralatia.base.food.FoodData;

public interface FoodSelectionListener
{
	void setFavorite( FoodData fd, boolean b );
}
