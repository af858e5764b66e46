package unnamed;

import android.content.DialogInterface;

/**
 * Shows the foods of the child category picked from the list of child
 * categories of a long pressed category in the grid.
 */
class ChildCategoryDialogClickListener implements DialogInterface.OnClickListener
{
	final GridItemLongClickListener outer;
	final long[] childCategoryIds;
	
	ChildCategoryDialogClickListener( GridItemLongClickListener outer, long[] childCategoryIds )
	{
		this.outer = outer;
		this.childCategoryIds = childCategoryIds;
	}
	
	public void onClick( DialogInterface dialog, int which )
	{
		if ( which >= 0 && which < childCategoryIds.length )
		{
			outer.adapter.fragment.showCategoryFoods( outer.categoryId, childCategoryIds[which] );
		}
		dialog.dismiss();
	}
}
