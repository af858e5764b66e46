package unnamed;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final EntryRefresher refresher;
	final EntryForm views;

	CancelClickListener(EntryRefresher refresher, EntryForm views)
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
