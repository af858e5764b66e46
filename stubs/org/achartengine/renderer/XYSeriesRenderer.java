// Stand-in for org.achartengine.renderer.XYSeriesRenderer (AChartEngine fork): stores the settings of one x/y series.
package org.achartengine.renderer;

import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private PointStyle mPointStyle;
    private boolean mFillPoints;
    private float mLineWidth = 1;
    private final List<FillOutsideLine> mFillOutsideLines = new ArrayList<>();
    private int mAnnotationsColor;
    private Paint.Align mAnnotationsTextAlign = Paint.Align.CENTER;
    private float mAnnotationsTextSize;
    private boolean mRenderPointsOnly;

    /**
     * Unlike AChartEngine, this stub has no getters, so point style, fill, line width and
     * annotation settings are kept but never read.
     */
    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        mFillOutsideLines.add(fill);
    }

    public void clearFillOutsideLine() {
        mFillOutsideLines.clear();
    }

    public void setAnnotationsColor(int color) {
        mAnnotationsColor = color;
    }

    public void setAnnotationsTextAlign(Paint.Align align) {
        mAnnotationsTextAlign = align;
    }

    public void setAnnotationsTextSize(float textSize) {
        mAnnotationsTextSize = textSize;
    }

    public void setRenderPointsOnly(boolean pointsOnly) {
        mRenderPointsOnly = pointsOnly;
    }
}
