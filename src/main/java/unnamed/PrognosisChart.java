package unnamed;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Blood sugar prognosis chart of the entry editor, marking the time of the edited entry.
 */
public class PrognosisChart extends RangesTimeChart {
	private long time;

	public PrognosisChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, int rangesKind) {
		super(context, dataset, renderer, rangesKind);
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
