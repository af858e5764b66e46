// Stand-in for org.achartengine.model.XYMultipleSeriesDataset (AChartEngine fork): keeps the series and their ids.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {
    private final List<XYSeries> mSeries = new ArrayList<>();
    private final List<Integer> mIds = new ArrayList<>();

    public synchronized void addSeries(XYSeries series) {
        addSeries(series, -1);
    }

    public synchronized void addSeries(XYSeries series, int id) {
        mSeries.add(series);
        mIds.add(id);
    }

    public synchronized void clear() {
        mSeries.clear();
        mIds.clear();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }

    public synchronized int getSeriesCount() {
        return mSeries.size();
    }
}
