// Stand-in for org.achartengine.chart.PointStyle (AChartEngine).
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, CIRCLE_FADING
}
