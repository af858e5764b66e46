/*
 * Wires the search box and its clear button to the foods fragment when run, and does nothing once
 * the fragment has lost its activity. Each listener it creates gets this object and reaches the
 * box and the fragment through its fields.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

class SearchViewSetupRunnable implements Runnable
{
	final FoodsFragment owner;
	final EditText searchBox;
	final View clearButton;
	
	SearchViewSetupRunnable( FoodsFragment owner, EditText searchBox, View clearButton )
	{
		super();
		this.owner = owner;
		this.searchBox = searchBox;
		this.clearButton = clearButton;
	}


	public void run()
	{
		if ( owner.getActivity() != null )
		{
			searchBox.setOnEditorActionListener( new SearchEditorActionListener( this ) );
			/** and text watcher */
			searchBox.addTextChangedListener( new SearchTextWatcher( this ) );
			
			// The clear button starts hidden; each run adds another text watcher, while the click
			// and editor listeners are replaced.
			clearButton.setVisibility( View.GONE );
			clearButton.setOnClickListener( new SearchClearClickListener( this ) );
		}
	}
}
