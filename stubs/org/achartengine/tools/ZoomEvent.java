// Stand-in for org.achartengine.tools.ZoomEvent (AChartEngine).
package org.achartengine.tools;

public class ZoomEvent {
}
