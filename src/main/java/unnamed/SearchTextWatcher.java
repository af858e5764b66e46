package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Filters the food list while the user types into the search box and
 * shows the clear button only when there is text to clear.
 */
class SearchTextWatcher implements TextWatcher
{
	final SearchViewSetupRunnable parent;
	
	SearchTextWatcher( SearchViewSetupRunnable parent )
	{
		this.parent = parent;
	}
	
	public void beforeTextChanged( CharSequence s, int start, int count, int after )
	{
	}
	
	public void onTextChanged( CharSequence s, int start, int before, int count )
	{
	}
	
	public void afterTextChanged( Editable s )
	{
		parent.clearButton.setVisibility( TextUtils.isEmpty( s ) ? View.GONE : View.VISIBLE );
		if ( parent.owner.getActivity() != null )
		{
			parent.owner.applyFilterText( s );
		}
	}
}
