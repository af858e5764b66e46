/*
 * Shows a dialog explaining a tapped nutrient group row, built the same way as for child rows but
 * from the adapter's top-level row at that position.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.ExpandableListView;

import com.bralatia.diabetescoach.free.R;

class ExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener
{
	final PortionDefaults owner;
	final NutrientListAdapter adapter;
	final Resources resources;
	final Context context;
	
	ExpandableGroupClickListener( PortionDefaults owner, NutrientListAdapter adapter, Resources resources, Context context )
	{
		this.owner = owner;
		this.adapter = adapter;
		this.resources = resources;
		this.context = context;
	}

	public boolean onGroupClick(
			ExpandableListView parent, View v, int groupPosition, long id
	)
	{
		NutrientItem nr = adapter.getRow( groupPosition );
		nr.getNutrientType().ordinal();
		boolean handled = false;
		CharSequence desc = nr.getNutrientType().getDescription( resources );
		// Returning true consumes the click, so a group with a description shows its dialog
		// instead of expanding or collapsing; without one, false lets the list toggle it.
		if ( desc != null )
		{
			// The inverse background is forced only on versions before Honeycomb.
			new AlertDialog.Builder( context )
				.setTitle( nr.getNutrientType().getLabel( context, adapter.getCarbohydratesUnit() ) )
				.setMessage( desc )
				.setPositiveButton( R.string.close, null )
				.setInverseBackgroundForced( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
				.show();
			handled = true;
		}
		return handled;
	}
	
}
