/*
 * Empties the shared search box and takes its focus away when the clear button is tapped.
 */
package unnamed;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener
{
	final SearchViewSetupRunnable parent;
	
	SearchClearClickListener( SearchViewSetupRunnable owner )
	{
		this.parent = owner;
	}
	
	public void onClick( View v )
	{
		parent.searchBox.setText( "" );
		parent.searchBox.clearFocus();
	}
}
