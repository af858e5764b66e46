/*
 * Click handler for the "disable all filters" button; it fetches the adapter's filter listener and
 * tells it to turn filters off, or logs a warning if none is set.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.bralatia.base.adapters.FoodCursorAdapter;

public class DisableFiltersClickListener implements View.OnClickListener
{

	final FoodCursorAdapter adapter;
	
	public DisableFiltersClickListener(FoodCursorAdapter a)
	{
		adapter = a;
	}
	
	@Override
	public void onClick(View v)
	{
		// Looked up at click time, so a listener set on the adapter after this object was created
		// is still reached.
		FiltersDisabledListener l = FoodCursorAdapter.getSelectionListener(adapter);
		if(l == null)
		{
			Log.w("FoodCursorAdapter", "Clicked the 'Disable all filters' button, but no OnFiltersDisabledListener was set");
		}
		else
		{
			l.onFiltersDisabled();
		}
	}

}
