// Stand-in for org.achartengine.chart.RoundChart (AChartEngine): holds its series and renderer; draws nothing.
package org.achartengine.chart;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public abstract class RoundChart extends AbstractChart {
    protected CategorySeries mDataset;
    protected DefaultRenderer mRenderer;

    public RoundChart(CategorySeries dataset, DefaultRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public DefaultRenderer getRenderer() {
        return mRenderer;
    }
}
