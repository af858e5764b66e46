/*
 * On a dialog click, makes a custom copy of the food through a helper from the owner. The owner
 * then applies the stored portion sizes to that copy.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.bralatia.base.food.FullFoodData;

class PortionSizeClickListener implements DialogInterface.OnClickListener
{
	final PortionDefaults owner;
	final Context context;
	final FullFoodData data;
	final FullFoodData.PortionSize[] sizes;
	
	PortionSizeClickListener( PortionDefaults owner, Context context, FullFoodData data, FullFoodData.PortionSize[] sizes )
	{
		this.owner = owner;
		this.context = context;
		this.data = data;
		this.sizes = sizes;
	}

	public void onClick( DialogInterface dialog, int which )
	{
		// The chosen index is not read, so every choice yields a new copy and the same full sizes
		// array.
		FullFoodData custom = FullFoodData.copyAsCustom( context, data, owner.createHelper( context ) );
		owner.applyPortionSizes( custom, sizes );
	}
}
