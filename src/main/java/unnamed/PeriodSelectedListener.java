/*
 * Turns a spinner position into a date range on the fragment: 0 clears the range, 1 starts it at
 * the beginning of the year, and 2 to 5 pick a trailing span of months or days.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class PeriodSelectedListener implements AdapterView.OnItemSelectedListener
{
	final DateRangeFragment fragment;

	PeriodSelectedListener(DateRangeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Any position above 5 matches no case and leaves the current range unchanged.
		switch (position) {
		case 0:
			// “whole time”
			fragment.clearRange();
			break;
		case 1:
			// “year to date”
			fragment.setRangeFrom(BaseUtils.startOfYear());
			break;
		case 2:
			// “last month”
			fragment.selectLastMonths(1);
			break;
		case 3:
			// “last 14 days”
			fragment.selectLastDays(14);
			break;
		case 4:
			// “last 7 days”
			fragment.selectLastDays(7);
			break;
		case 5:
			// “today”
			fragment.selectLastDays(1);
			break;
		}
	}

	/**
	 * When nothing is selected, the fragment's range is left as it was.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
