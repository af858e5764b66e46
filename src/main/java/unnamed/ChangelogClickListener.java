/*
 * Click listener that forwards every click to the chart fragment's showCurveChooser.
 */
package unnamed;

import android.view.View;

class ChangelogClickListener implements View.OnClickListener
{
	final ChartFragment chartFragment;

	ChangelogClickListener(ChartFragment owner)
	{
		this.chartFragment = owner;
	}

	@Override
	public void onClick(View v)
	{
		chartFragment.showCurveChooser();
	}
}
