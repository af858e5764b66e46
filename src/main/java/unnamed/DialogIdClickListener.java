/*
 * Turns a dialog list choice into an id and asks the owner's fragment to show foods for the
 * owner's category and that id.
 */
package unnamed;

import android.content.DialogInterface;

class DialogIdClickListener implements DialogInterface.OnClickListener
{
	final GridItemLongClickListener owner;
	final long[] ids;
	
	DialogIdClickListener( GridItemLongClickListener owner, final long[] ids )
	{
		this.owner = owner;
		this.ids = ids;
	}

	public void onClick( DialogInterface dialog, int which )
	{
		// Button presses arrive as negative codes and are skipped, as is any index past the id
		// array.
		if ( which >= 0 && which < ids.length )
		{
			owner.adapter.fragment.showCategoryFoods( owner.categoryId, ids[which] );
		}
	}
}
