// Stand-in for org.achartengine.chart.AbstractChart (AChartEngine): the base of the charts; draws nothing.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

public abstract class AbstractChart implements Serializable {
    /**
     * Abstract in AChartEngine; empty here.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
    }
}
