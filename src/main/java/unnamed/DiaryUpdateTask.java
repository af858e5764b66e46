/*
 * Fills a ChartBuilder on a background thread and then repeats on the builder returned by
 * shiftBackOneDay. doInBackground hands the builder and this task to
 * ChartFragment.buildFromChartBuilder. onPostExecute asks for a refresh and, unless the builder's
 * start is already before the latest point, starts a new task. On cancel, or when the walk ends,
 * the builder's host is notified.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

public class DiaryUpdateTask extends AsyncTask<ChartBuilder, Void, ChartBuilder>
{
	public DiaryUpdateTask() {}

	@Override
	protected void onPostExecute(@NonNull ChartBuilder builder)
	{
		onPostExecute2(builder);
	}

	@Override
	protected ChartBuilder doInBackground(ChartBuilder... params)
	{
		return runUpdate(params);
	}

	@Override
	protected void onCancelled(ChartBuilder chartBuilder)
	{
		onCancelledTask(chartBuilder);
	}

	protected void onPostExecute2(@NonNull ChartBuilder builder)
	{
		if (isCancelled())
		{
			return;
		}

		builder.requestRefresh();
		if (builder.isStartBeforeLatest())
		{
			builder.notifyHost();
		}
		else
		{
			// continue with the previous day
			DiaryUpdateTask task = new DiaryUpdateTask();
			// An AsyncTask can run only once, so each step needs a new instance; the builder is
			// given it before it starts.
			builder.executeTask(task, false);
			task.execute(builder.shiftBackOneDay());
		}
	}

	protected void onCancelledTask(ChartBuilder builder)
	{
		// After cancel AsyncTask calls this instead of onPostExecute; the host is still notified
		// whenever a builder exists.
		super.onCancelled(builder);
		if (builder != null)
		{
			builder.notifyHost();
		}
	}

	protected ChartBuilder runUpdate(ChartBuilder... params)
	{
		// Only the first parameter is used; calling with none throws
		// ArrayIndexOutOfBoundsException.
		ChartBuilder builder = params[0];
		ChartFragment.buildFromChartBuilder(builder, null, 0, 0, 0, null, this, new DataProvider(builder.context));

		return builder;
	}
}
