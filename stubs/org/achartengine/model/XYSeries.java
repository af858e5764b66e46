// Stand-in for org.achartengine.model.XYSeries (AChartEngine fork): keeps and returns the real values, sorted by x.
package org.achartengine.model;

import org.achartengine.util.LongSparseDoubleArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class XYSeries implements Serializable {
    private final String mTitle;
    private final int mScaleNumber;
    private final TreeMap<Double, Double> mXY = new TreeMap<>();
    private final HashMap<String, Object[]> mAnnotations = new HashMap<>();

    public XYSeries(String title, int scaleNumber) {
        mTitle = title;
        mScaleNumber = scaleNumber;
    }

    /** Adds a point; an x that is already there is moved up by a tiny step, as AChartEngine does. */
    public synchronized void add(double x, double y) {
        while (mXY.containsKey(x))
            x += Math.ulp(x);
        mXY.put(x, y);
    }

    /** Sets the y at x, replacing a point already there. */
    public synchronized void put(double x, double y) {
        mXY.put(x, y);
    }

    public synchronized void removeRange(double fromX, double toX) {
        mXY.subMap(fromX, true, toX, true).clear();
    }

    public synchronized void setAnnotation(String text, double x, double y, String key, double textSizeScale) {
        mAnnotations.put(key, new Object[] {text, x, y, textSizeScale});
    }

    public synchronized void clear() {
        mXY.clear();
        mAnnotations.clear();
    }

    public synchronized int getItemCount() {
        return mXY.size();
    }

    public synchronized double getX(int index) {
        return new ArrayList<>(mXY.keySet()).get(index);
    }

    public synchronized double getY(int index) {
        return new ArrayList<>(mXY.values()).get(index);
    }

    public synchronized double getMinX() {
        return mXY.isEmpty() ? Double.MAX_VALUE : mXY.firstKey();
    }

    public synchronized double getMaxX() {
        return mXY.isEmpty() ? -Double.MAX_VALUE : mXY.lastKey();
    }

    public synchronized double getMinY() {
        double min = Double.MAX_VALUE;
        for (double y : mXY.values())
            min = Math.min(min, y);
        return min;
    }

    public synchronized double getMaxY() {
        double max = -Double.MAX_VALUE;
        for (double y : mXY.values())
            max = Math.max(max, y);
        return max;
    }

    /** The points keyed by their x as a long. */
    public synchronized LongSparseDoubleArray getXYMap() {
        LongSparseDoubleArray map = new LongSparseDoubleArray();
        for (Map.Entry<Double, Double> e : mXY.entrySet())
            map.put(e.getKey().longValue(), e.getValue());
        return map;
    }
}
