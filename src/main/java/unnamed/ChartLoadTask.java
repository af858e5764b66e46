/*
 * Rebuilds the blood sugar chart series off the UI thread, then fits the chart axes on the UI
 * thread. In the background it clears every series of the supplied ChartBuilder and refills them
 * through ChartFragment.buildFromChartBuilder, recording the value range in a ValueRangeTracker.
 * onPostExecute uses that tracker to set the y-axis maximum and the time range, then redraws the
 * chart view. The progress and cancel hooks are empty.
 */
package unnamed;

import android.os.AsyncTask;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

class ChartLoadTask extends AsyncTask<ChartTaskParams, Void, ValueRangeTracker>
{
	final EditDiaryEntryFragment fragment;

	ChartLoadTask(EditDiaryEntryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected void onProgressUpdate(Void... values)
	{
		updateProgress(values);
	}

	protected void updateProgress(Void... values)
	{
	}

	@Override
	protected void onPostExecute(ValueRangeTracker stats)
	{
		applyResult(stats);
	}

	protected void applyResult(ValueRangeTracker stats)
	{
		final EditDiaryEntryFragment2 state = fragment.getEntryHost();
		XYMultipleSeriesRenderer chartRenderer = fragment.chartRenderer;
		// Returns quietly when the fragment has no host any more, the background step gave no
		// result, or the renderer is not set up.
		if (state == null || stats == null || chartRenderer == null)
			return;
		// The y-axis top is never below 160 and otherwise sits 20 above the largest value: a
		// maximum of 120 gives 160, a maximum of 180 gives 200.
		chartRenderer.setYAxisMax(Math.max(160, stats.getMaxInt() + 20));
		HomeScreenFragment.setTimeRange(chartRenderer, state.selectDefaultPage().getTimeMillis());
		final EntryForm views = fragment.viewHolder;
		if (views.spareChart != null)
			views.spareChart.invalidate();
	}

	@Override
	protected void onCancelled(ValueRangeTracker stats)
	{
		onResultCancelled(stats);
	}

	protected void onResultCancelled(ValueRangeTracker stats)
	{
	}

	@Override
	protected ValueRangeTracker doInBackground(ChartTaskParams... params)
	{
		return buildChart(params);
	}

	protected ValueRangeTracker buildChart(ChartTaskParams... params)
	{
		ChartTaskParams chartTaskParams = params[0];
		ChartBuilder chartBuilder = chartTaskParams.builder;
		int numberOfSeries = chartBuilder.series.size();
		// Each series is emptied first so points from an earlier run are not kept alongside the
		// new ones.
		for (int series = 0; series < numberOfSeries; series++)
			chartBuilder.series.valueAt(series).clear();
		ValueRangeTracker stats = new ValueRangeTracker();
		stats.setStartTime(System.currentTimeMillis());
		chartBuilder.resetToNow();
		DataProvider provider = new DataProvider(chartBuilder.context);
		ChartFragment.buildFromChartBuilder(chartBuilder, chartTaskParams.entry, chartTaskParams.eatDelay,
				chartTaskParams.injectDelay, 0, stats, this, provider);
		return stats;
	}
}
