// Stand-in for org.achartengine.util.LongSparseDoubleArray (AChartEngine fork): sorted long keys mapped to double values.
package org.achartengine.util;

import java.util.Arrays;

public class LongSparseDoubleArray {
    private long[] mKeys = new long[10];
    private double[] mValues = new double[10];
    private int mSize;

    public void put(long key, double value) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (i >= 0) {
            mValues[i] = value;
            return;
        }
        i = ~i;
        if (mSize == mKeys.length) {
            mKeys = Arrays.copyOf(mKeys, mSize * 2);
            mValues = Arrays.copyOf(mValues, mSize * 2);
        }
        System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
        System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
        mKeys[i] = key;
        mValues[i] = value;
        mSize++;
    }

    public long firstKey() {
        return mKeys[0];
    }

    public long lastKey() {
        return mKeys[mSize - 1];
    }

    /** The smallest key >= key, or -1 when there is none. */
    public long ceilingKey(long key) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (i < 0)
            i = ~i;
        return i < mSize ? mKeys[i] : -1;
    }

    /** The largest key <= key, or -1 when there is none. */
    public long floorKey(long key) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (i < 0)
            i = ~i - 1;
        return i >= 0 ? mKeys[i] : -1;
    }

    public int indexOfKey(long key) {
        return Arrays.binarySearch(mKeys, 0, mSize, key);
    }

    public long keyAt(int index) {
        return mKeys[index];
    }

    public double valueAt(int index) {
        return mValues[index];
    }
}
