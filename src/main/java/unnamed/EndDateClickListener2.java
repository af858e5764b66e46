/*
 * Routes each click on its view to the fragment, which opens the end-date picker.
 */
package unnamed;

import android.view.View;

class EndDateClickListener2 implements View.OnClickListener
{
	final DateRangeFragment fragment;

	EndDateClickListener2(DateRangeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.showEndPicker();
	}
}
