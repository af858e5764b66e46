/*
 * Opens a portion picker dialog for the owner's current food. It passes the food, the helper's
 * provider authority and the current amount and unit as arguments, and sets the owner as target
 * fragment with request code 0.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bralatia.base.food.FoodData;

class ShowFoodDetailsClickListener implements View.OnClickListener
{
	final PortionDefaults owner;
	final Context context;
	
	ShowFoodDetailsClickListener( PortionDefaults owner, Context context )
	{
		this.owner = owner;
		this.context = context;
	}

	public void onClick( View v )
	{
		FoodData fd = owner.foodHolder == null ? null : owner.foodHolder.getFoodData();
		// A missing holder or missing food data makes the click do nothing.
		if ( fd != null )
		{
			PortionPickerDialogFragment fragment = new PortionPickerDialogFragment();
			// The capacity of 4 matches the four arguments put below.
			Bundle args = new Bundle( 4 );
			args.putParcelable( "food_data", fd );
			args.putString( "com.example.base/food_content_provider_authority", owner.getHelper( context ).getAuthority() );
			args.putDouble( "amount", owner.amount );
			args.putInt( "unit", owner.getUnit() );
			
			fragment.setArguments( args );
			fragment.setTargetFragment( owner, 0 );
			
			// A null tag shows the dialog with no name to look it up by.
			fragment.show( owner.getFragmentManager(), null );
		}
	}
}
