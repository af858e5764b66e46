// Stand-in for org.achartengine.chart.XYChart (AChartEngine fork): holds its dataset and renderer; draws nothing.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class XYChart extends AbstractChart {
    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /** The range of the given scale: the renderer's axis limits where set, otherwise the data's. */
    public XYMultipleSeriesRenderer.Range getCalcRange(int scale) {
        // The scale is ignored, and the range is computed on each call from renderer and data; the
        // library returns the range saved by its last draw.
        XYMultipleSeriesRenderer.Range range = mRenderer.getRange();
        XYMultipleSeriesRenderer.Range data = new XYMultipleSeriesRenderer.Range(Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE);
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            if (series.getItemCount() > 0) {
                data.minX = Math.min(data.minX, series.getMinX());
                data.maxX = Math.max(data.maxX, series.getMaxX());
                data.minY = Math.min(data.minY, series.getMinY());
                data.maxY = Math.max(data.maxY, series.getMaxY());
            }
        }
        if (range.minX == Double.MAX_VALUE)
            range.minX = data.minX;
        if (range.maxX == -Double.MAX_VALUE)
            range.maxX = data.maxX;
        if (range.minY == Double.MAX_VALUE)
            range.minY = data.minY;
        if (range.maxY == -Double.MAX_VALUE)
            range.maxY = data.maxY;
        return range;
    }
}
