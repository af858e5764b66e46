// Stand-in for org.achartengine.renderer.SimpleSeriesRenderer (AChartEngine): stores and returns the settings of one series.
package org.achartengine.renderer;

import java.io.Serializable;
import java.text.NumberFormat;

public class SimpleSeriesRenderer implements Serializable {
    private int mColor;
    private NumberFormat mChartValuesFormat;
    private boolean mDisplayChartValues;
    private float mChartValuesTextSize;
    private float mChartValuesSpacing;
    private BasicStroke mStroke;
    private boolean mShowLegendItem = true;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public NumberFormat getChartValuesFormat() {
        return mChartValuesFormat;
    }

    public void setChartValuesFormat(NumberFormat format) {
        mChartValuesFormat = format;
    }

    /**
     * Unlike AChartEngine, only the color and the chart values format can be read back here; the
     * settings below are stored unread.
     */
    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public void setChartValuesTextSize(float textSize) {
        mChartValuesTextSize = textSize;
    }

    public void setChartValuesSpacing(float spacing) {
        mChartValuesSpacing = spacing;
    }

    public void setStroke(BasicStroke stroke) {
        mStroke = stroke;
    }

    public void setShowLegendItem(boolean showLegend) {
        mShowLegendItem = showLegend;
    }
}
