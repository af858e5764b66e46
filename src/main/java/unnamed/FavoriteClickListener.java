/*
 * Click handler for a food entry's favorite button: it flips the button's selected state and
 * reports the new state, with the entry's view data, to the adapter's favorite listener.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.bralatia.base.adapters.FoodCursorAdapter;

public class FavoriteClickListener implements View.OnClickListener
{
	final FoodCursorAdapter adapter;
	final FoodViewHolder holder;
	final FoodCursorAdapter.FoodViewData viewData;
	
	public FavoriteClickListener(FoodCursorAdapter a, FoodViewHolder h, FoodCursorAdapter.FoodViewData v)
	{
		adapter = a;
		holder = h;
		viewData = v;
	}
	
	@Override
	public void onClick(View v)
	{
		// Toggle the selection state of the favorite button
		boolean newState = !holder.favorButton.isSelected();
		// Applied before the listener lookup, so the button changes even when no listener is set.
		holder.favorButton.setSelected(newState);
		
		FavoriteStateListener l = FoodCursorAdapter.getActionListener(adapter);
		if(l == null)
		{
			Log.w("FoodCursorAdapter", "Clicked the 'favorite' button, but no OnFavoriteStateToggledListener was set");
		}
		else
		{
			// Passing viewData where FoodData is expected compiles only because FoodViewData is a
			// FoodData.
			l.onFavoriteStateToggled(viewData, newState);
		}
	}
}
