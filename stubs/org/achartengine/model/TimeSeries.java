// Stand-in for org.achartengine.model.TimeSeries (AChartEngine): an XYSeries whose x values are times in milliseconds.
package org.achartengine.model;

public class TimeSeries extends XYSeries {
    public TimeSeries(String title, int scaleNumber) {
        super(title, scaleNumber);
    }
}
