/*
 * Keeps a view's selected flag in step with a favorite checkbox and passes the new checked state
 * to the owner's setFavorite for the bound food.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.bralatia.base.food.FoodData;

class FavoriteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	final PortionDefaults owner;
	final View view;
	final FoodData data;
	
	FavoriteCheckedChangeListener( PortionDefaults owner, View view, FoodData data )
	{
		this.owner = owner;
		this.view = view;
		this.data = data;
	}

	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		// The highlight goes on the stored view, which need not be the button that fired.
		view.setSelected( isChecked );
		owner.setFavorite( data, isChecked );
	}
}
