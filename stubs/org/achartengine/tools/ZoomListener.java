// Stand-in for org.achartengine.tools.ZoomListener (AChartEngine).
package org.achartengine.tools;

public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    void zoomReset();
}
