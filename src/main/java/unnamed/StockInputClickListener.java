/*
 * Holds an edit field, a value and a limit from construction and, on each click, passes them with
 * the packages unit label to the fragment's unit toggle. All four fields are final, so every click
 * sends the same values.
 */
package unnamed;

import android.view.View;

import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.free.R;

class StockInputClickListener implements View.OnClickListener
{
	final StockScreenFragment fragment;
	final ExtendedEditText editText;
	final int value;
	final int limit;

	StockInputClickListener(StockScreenFragment fragment, ExtendedEditText editText, int value, int limit) {
		this.fragment = fragment;
		this.editText = editText;
		this.value = value;
		this.limit = limit;
	}

	@Override
	public void onClick(View v) {
	    fragment.toggleEditUnit(editText, value, limit, R.string.unit_packages);
	}
}
