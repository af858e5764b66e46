package unnamed;

import android.content.Context;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Time chart of the chart screen, drawn over the ranges of its kind of value.
 */
public class RangesTimeChart extends TimeChart {
	public static final int RANGES_BLOODSUGAR = 0;
	public static final int RANGES_KETONES = 1;
	public static final int RANGES_WEIGHT = 2;

	protected final Context context;
	protected final int rangesKind;

	public RangesTimeChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, int rangesKind) {
		super(dataset, renderer);
		this.context = context;
		this.rangesKind = rangesKind;
	}
}
