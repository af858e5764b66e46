/*
 * Dialog button handler that does no work of its own: it simulates a click on the form's time view
 * so that the time is checked again.
 */
package unnamed;

import android.content.DialogInterface;

class EntryRefresherCancelClickListener implements DialogInterface.OnClickListener
{
	final EntryRefresher refresher;
	final EntryForm views;

	EntryRefresherCancelClickListener(EntryRefresher refresher, EntryForm views)
	{
		this.refresher = refresher;
		this.views = views;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// cause re-check
		views.time.performClick();
	}
}
