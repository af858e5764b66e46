/*
 * Forwards each click on the view it is attached to into the fragment's begin-date picker.
 */
package unnamed;

import android.view.View;

class BeginDateClickListener implements View.OnClickListener
{
	final DateRangeFragment fragment;

	BeginDateClickListener(DateRangeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.showBeginPicker();
	}
}
