// Stand-in for org.achartengine.GraphicalView (AChartEngine fork): a plain View that hands its canvas to the chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {
    private final AbstractChart mChart;
    private final Paint mPaint = new Paint();
    private final List<ZoomListener> mZoomListeners = new ArrayList<>();
    private final List<PanListener> mPanListeners = new ArrayList<>();
    private int mMaximumHeight = Integer.MAX_VALUE;

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
    }

    public AbstractChart getChart() {
        return mChart;
    }

    public void repaint() {
        postInvalidate();
    }

    public void setMaximumHeight(int height) {
        mMaximumHeight = height;
        requestLayout();
    }

    /**
     * onButtons and onPinch are ignored, as this view has no zoom buttons or pinch handling; the
     * listeners fire only from zoomIn and zoomOut, unlike the library.
     */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        mZoomListeners.add(listener);
    }

    /**
     * Only stored: this view handles no touch, so pan listeners are never called, unlike the
     * library's drag handling.
     */
    public void addPanListener(PanListener listener) {
        mPanListeners.add(listener);
    }

    public void zoomIn(int steps) {
        zoom(Math.pow(1.5, -steps));
    }

    public void zoomOut(int steps) {
        zoom(Math.pow(1.5, steps));
    }

    /** Scales the x window of an x/y chart around its center. */
    private void zoom(double factor) {
        if (mChart instanceof XYChart) {
            XYMultipleSeriesRenderer renderer = ((XYChart) mChart).getRenderer();
            XYMultipleSeriesRenderer.Range range = ((XYChart) mChart).getCalcRange(0);
            double center = (range.minX + range.maxX) / 2;
            double half = range.getWidth() * factor / 2;
            renderer.setXAxisMin(center - half);
            renderer.setXAxisMax(center + half);
        }
        for (ZoomListener listener : mZoomListeners)
            listener.zoomApplied(new ZoomEvent());
        invalidate();
    }

    public Bitmap toBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredHeight() > mMaximumHeight)
            setMeasuredDimension(getMeasuredWidth(), mMaximumHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChart != null)
            mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }
}
