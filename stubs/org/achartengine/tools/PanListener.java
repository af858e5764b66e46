// Stand-in for org.achartengine.tools.PanListener (AChartEngine).
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
