/*
 * Sets the pager's current position; if that throws, it reposts itself on the view to try again
 * 100 ms later, and repeats until a call succeeds.
 */
package unnamed;

import android.view.View;

class ListPositionRetryRunnable implements Runnable
{
	final FoodPagerFragment2 owner;
	final int position;
	final View view;
	
	ListPositionRetryRunnable( FoodPagerFragment2 owner, int fragment, View view )
	{
		this.owner = owner;
		this.position = fragment;
		this.view = view;
	}

	public void run()
	{
		try
		{
			owner.setCurrentPosition( position );
		}
		catch( Exception e )
		{
			view.postDelayed( this, 100 );
		}
	}
}
