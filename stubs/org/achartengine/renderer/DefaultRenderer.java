// Stand-in for org.achartengine.renderer.DefaultRenderer (AChartEngine fork): stores and returns the chart settings.
package org.achartengine.renderer;

import android.graphics.Typeface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer implements Serializable {
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<>();
    private boolean mShowLabels = true;
    private boolean mShowLegend = true;
    private boolean mShowGrid;
    private boolean mShowCustomTextGrid;
    private boolean mPanEnabled = true;
    private boolean mZoomEnabled = true;
    private boolean mZoomButtonsVisible;
    private boolean mExternalZoomEnabled;
    private boolean mInScroll;
    private boolean mClickEnabled;
    private boolean mInteractionEnabled = true;
    private boolean mDisplayValues;
    private boolean mFitLegend;
    private boolean mAntialiasing = true;
    private boolean mApplyBackgroundColor;
    private float mChartTitleTextSize = 15;
    private float mLabelsTextSize = 10;
    private float mLegendTextSize = 12;
    private float mScale = 1;
    private int mLabelsColor;
    private int mAxesColor;
    private int mBackgroundColor;
    private int[] mMargins = new int[] {20, 30, 10, 20};
    private int[] mLegendPadding;
    private transient Typeface mTextTypeface;

    /**
     * Unlike AChartEngine, most settings stored below have no getter in this stub, so nothing
     * reads them back; only the series renderers, the legend flag and the typeface can be read.
     */
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public void removeAllRenderers() {
        mRenderers.clear();
    }

    public boolean isShowLegend() {
        return mShowLegend;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    public void setShowLabels(boolean showLabels) {
        mShowLabels = showLabels;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
    }

    public void setShowCustomTextGrid(boolean showGrid) {
        mShowCustomTextGrid = showGrid;
    }

    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setExternalZoomEnabled(boolean enabled) {
        mExternalZoomEnabled = enabled;
    }

    public void setInScroll(boolean inScroll) {
        mInScroll = inScroll;
    }

    public void setClickEnabled(boolean enabled) {
        mClickEnabled = enabled;
    }

    public void setInteractionEnabled(boolean enabled) {
        mInteractionEnabled = enabled;
    }

    public void setDisplayValues(boolean display) {
        mDisplayValues = display;
    }

    public void setFitLegend(boolean fit) {
        mFitLegend = fit;
    }

    public void setAntialiasing(boolean antialiasing) {
        mAntialiasing = antialiasing;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public void setChartTitleTextSize(float textSize) {
        mChartTitleTextSize = textSize;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public void setLegendTextSize(float textSize) {
        mLegendTextSize = textSize;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public void setLegendPadding(int[] padding) {
        mLegendPadding = padding;
    }

    public Typeface getTextTypeface() {
        return mTextTypeface;
    }

    public void setTextTypeface(Typeface typeface) {
        mTextTypeface = typeface;
    }
}
