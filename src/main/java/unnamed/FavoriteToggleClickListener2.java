/*
 * Toggles a food's favorite on each click and saves the new state through the owner.
 */
package unnamed;

import android.view.View;

import com.bralatia.base.food.FoodData;

class FavoriteToggleClickListener2 implements View.OnClickListener
{
	final PortionDefaults owner;
	final View view;
	final FoodData data;
	
	FavoriteToggleClickListener2( PortionDefaults owner, View view, FoodData data )
	{
		this.owner = owner;
		this.view = view;
		this.data = data;
	}

	public void onClick( View v )
	{
		// The view's selected flag is the only state read; flipping it and then saving keeps view
		// and data in step.
		boolean newState = !view.isSelected();
		view.setSelected( newState );
		owner.setFavorite( data, newState );
	}
}
