/*
 * Handles each toggle in a multi-choice dialog: records the new state in the selection array and
 * shows or hides the chart curve whose id is at the same index.
 */
package unnamed;

import android.content.DialogInterface;

class ChangelogMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final ChartFragment chartFragment;

	final boolean[] selection;

	final int[] itemIds;

	ChangelogMultiChoiceListener(ChartFragment owner, boolean[] selection, int[] itemIds)
	{
		chartFragment = owner;
		this.selection = selection;
		this.itemIds = itemIds;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		// which indexes both arrays, so each must cover every item; the array is the caller's own,
		// so the caller sees the change.
		selection[which] = isChecked;

		chartFragment.setCurveVisible(itemIds[which], isChecked);
	}
}
