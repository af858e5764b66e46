/*
 * Runnable that calls shareChartImage on the chart fragment it was given.
 */
package unnamed;

class ChangelogRefreshTask implements Runnable
{
	final ChartFragment chartFragment;

	ChangelogRefreshTask(ChartFragment owner)
	{
		this.chartFragment = owner;
	}

	@Override
	public void run()
	{
		chartFragment.shareChartImage();
	}
}
