// Stand-in for org.achartengine.chart.BarChart (AChartEngine): draws nothing.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {
    public enum Type {
        /**
         * Only DEFAULT exists; the library also has STACKED.
         */
        DEFAULT
    }

    protected Type mType;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        mType = type;
    }
}
