/*
 * On any editor action, applies the search box text as the foods filter and drops focus.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	final SearchViewSetupRunnable parent;
	
	SearchEditorActionListener( SearchViewSetupRunnable parent )
	{
		this.parent = parent;
	}
	

	public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
	{
		parent.owner.applyFilterText( parent.searchBox.getText() );
		v.clearFocus();
		// Returning false leaves the action unconsumed, so the editor's default handling also
		// runs.
		return false;
	}
}
