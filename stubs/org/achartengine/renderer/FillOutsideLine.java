// Stand-in for org.achartengine.renderer.FillOutsideLine (AChartEngine fork of XYSeriesRenderer.FillOutsideLine): keeps its settings.
package org.achartengine.renderer;

import java.io.Serializable;

public class FillOutsideLine implements Serializable {
    public enum Type {
        BELOW
    }

    private final Type mType;
    private int mColor;

    public FillOutsideLine(Type type) {
        mType = type;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
