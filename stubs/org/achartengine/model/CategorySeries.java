// Stand-in for org.achartengine.model.CategorySeries (AChartEngine): keeps and returns the real values.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategorySeries implements Serializable {
    /**
     * Stored but never readable, since this stub lacks AChartEngine's getTitle.
     */
    private final String mTitle;
    private final List<String> mCategories = new ArrayList<>();
    private final List<Double> mValues = new ArrayList<>();

    public CategorySeries(String title) {
        mTitle = title;
    }

    public synchronized void add(String category, double value) {
        mCategories.add(category);
        mValues.add(value);
    }

    public synchronized void clear() {
        mCategories.clear();
        mValues.clear();
    }

    public synchronized int getItemCount() {
        return mValues.size();
    }

    public synchronized String getCategory(int index) {
        return mCategories.get(index);
    }

    public synchronized double getValue(int index) {
        return mValues.get(index);
    }
}
