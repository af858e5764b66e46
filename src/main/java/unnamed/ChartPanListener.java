/*
 * Chart engine pan listener that reloads the chart fragment's data after every pan.
 */
package unnamed;

import org.achartengine.tools.PanListener;

class ChartPanListener implements PanListener
{
	final ChartFragment chartFragment;

	ChartPanListener(ChartFragment chartFragment)
	{
		this.chartFragment = chartFragment;
	}

	@Override
	public void panApplied()
	{
		chartFragment.refreshData();
	}
}
