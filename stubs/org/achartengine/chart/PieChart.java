// Stand-in for org.achartengine.chart.PieChart (AChartEngine): draws nothing.
package org.achartengine.chart;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Unlike AChartEngine, draws no slices.
 */
public class PieChart extends RoundChart {
    public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
        super(dataset, renderer);
    }
}
