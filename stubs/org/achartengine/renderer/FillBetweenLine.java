// Stand-in for org.achartengine.renderer.FillBetweenLine (AChartEngine fork): the fill between two series (by id); keeps its settings.
package org.achartengine.renderer;

import java.io.Serializable;

public class FillBetweenLine implements Serializable {
    private final int mSeriesId1;
    private final int mSeriesId2;
    private final double mMaxDistance;
    private int mColor1;
    private int mColor2;
    private double mGradientDistance;
    private int mGradientMode;

    public FillBetweenLine(int seriesId1, int seriesId2, double maxDistance) {
        mSeriesId1 = seriesId1;
        mSeriesId2 = seriesId2;
        mMaxDistance = maxDistance;
    }

    public void setSolidColor(int color, int backgroundColor) {
        mColor1 = color;
        mColor2 = backgroundColor;
    }

    public void setGradient(int color1, int color2, double distance, int mode) {
        mColor1 = color1;
        mColor2 = color2;
        mGradientDistance = distance;
        mGradientMode = mode;
    }
}
