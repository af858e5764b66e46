// Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer (AChartEngine fork): stores and returns the x/y chart settings.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each chart setting in a plain field with one x and one y bound pair, returns only the
 * bounds and a Range built from them, and does no drawing, checking or per-scale handling. Until
 * set, minimums start at Double.MAX_VALUE and maximums at its negative, so getRange before any
 * bounds are set gives an inverted window whose getWidth overflows to negative infinity. setRange
 * copies all four bounds from the given Range.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
    /** A visible x/y window. */
    public static class Range {
        public double minX;
        public double maxX;
        public double minY;
        public double maxY;

        public Range(double minX, double maxX, double minY, double maxY) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }

        public double getWidth() {
            return maxX - minX;
        }
    }

    private double mMinX = Double.MAX_VALUE;
    private double mMaxX = -Double.MAX_VALUE;
    private double mMinY = Double.MAX_VALUE;
    private double mMaxY = -Double.MAX_VALUE;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private String mYTitle = "";
    private float mAxisTitleTextSize = 12;
    private final Map<Double, String> mXTextLabels = new LinkedHashMap<>();
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    private int mXLabelsColor;
    private final Map<Integer, Integer> mYLabelsColor = new HashMap<>();
    private int mMarginsColor;
    private int mGridColor;
    private double[] mPanLimits;
    private double[] mZoomLimits;
    private boolean mPanXEnabled = true;
    private boolean mPanYEnabled = true;
    private boolean mZoomXEnabled = true;
    private boolean mZoomYEnabled = true;
    private float mPointSize = 3;
    private double mBarSpacing;
    private float mBarWidth = -1;
    private boolean mShowTickMarks = true;
    private boolean mShowCustomTextGridX;
    private boolean mShowGridX;
    private boolean mShowGridY;
    private boolean mShowAnnotations = true;
    private FillBetweenLine mFillBetweenLine;

    public double getXAxisMin() {
        return mMinX;
    }

    public void setXAxisMin(double min) {
        mMinX = min;
    }

    public double getXAxisMax() {
        return mMaxX;
    }

    public void setXAxisMax(double max) {
        mMaxX = max;
    }

    public void setYAxisMin(double min) {
        mMinY = min;
    }

    public void setYAxisMax(double max) {
        mMaxY = max;
    }

    public Range getRange() {
        return new Range(mMinX, mMaxX, mMinY, mMaxY);
    }

    public void setRange(Range range) {
        mMinX = range.minX;
        mMaxX = range.maxX;
        mMinY = range.minY;
        mMaxY = range.maxY;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public void setYTitle(String title) {
        mYTitle = title;
    }

    public void setAxisTitleTextSize(float textSize) {
        mAxisTitleTextSize = textSize;
    }

    public synchronized void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public synchronized void clearXTextLabels() {
        mXTextLabels.clear();
    }

    public void setXLabelsAlign(Paint.Align align) {
        mXLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor.put(scale, color);
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setPanLimits(double[] panLimits) {
        mPanLimits = panLimits;
    }

    public void setZoomLimits(double[] zoomLimits) {
        mZoomLimits = zoomLimits;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        mPanXEnabled = enabledX;
        mPanYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        mZoomXEnabled = enabledX;
        mZoomYEnabled = enabledY;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public void setBarSpacing(double spacing) {
        mBarSpacing = spacing;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public void setShowTickMarks(boolean show) {
        mShowTickMarks = show;
    }

    public void setShowCustomTextGridX(boolean show) {
        mShowCustomTextGridX = show;
    }

    public void setShowGridX(boolean show) {
        mShowGridX = show;
    }

    public void setShowGridY(boolean show) {
        mShowGridY = show;
    }

    public void setShowAnnotations(boolean show) {
        mShowAnnotations = show;
    }

    public void setFillBetweenLine(FillBetweenLine fill) {
        mFillBetweenLine = fill;
    }
}
