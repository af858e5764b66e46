// Stand-in for org.achartengine.renderer.BasicStroke (AChartEngine): keeps the line style.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.io.Serializable;

public class BasicStroke implements Serializable {
    private final Paint.Cap mCap;
    private final Paint.Join mJoin;
    private final float mMiter;
    private final float[] mIntervals;
    private final float mPhase;

    /**
     * Unlike AChartEngine, nothing here reads the stored style back.
     */
    public BasicStroke(Paint.Cap cap, Paint.Join join, float miter, float[] intervals, float phase) {
        mCap = cap;
        mJoin = join;
        mMiter = miter;
        mIntervals = intervals;
        mPhase = phase;
    }
}
