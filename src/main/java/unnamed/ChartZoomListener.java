/*
 * Reloads the chart fragment's data both after a zoom is applied and after the zoom is reset.
 */
package unnamed;

import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

class ChartZoomListener implements ZoomListener
{
	final ChartFragment chartFragment;

	ChartZoomListener(ChartFragment chartFragment)
	{
		this.chartFragment = chartFragment;
	}

	@Override
	public void zoomReset()
	{
		chartFragment.refreshData();
	}

	@Override
	public void zoomApplied(ZoomEvent e)
	{
		chartFragment.refreshData();
	}
}
