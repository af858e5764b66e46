/*
 * A GridView that installs its own AbsListView scroll listener and forwards each event to a
 * ScrollListener set through the overload setOnScrollListener(ScrollListener). On every scroll it
 * compares the first visible position and the first child's top with the previous call to record
 * the direction: 1 for forward, -1 for back. It then passes that direction on each scroll state
 * change.
 */
package com.bralatia.diabetescoach.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import unnamed.ScrollListener;

/**
 * Base of the diary grid: a list of cells laid out in columns, which tells
 * a {@link ScrollListener} about scrolling and the direction of flings.
 */
public class TwoWayAbsListView extends GridView {

    private ScrollListener scrollListener;
    /**
     * -1 until the first scroll, so that call only records a baseline and sets no direction.
     */
    private int lastFirstVisible = -1;
    private int lastTop = 0;
    /**
     * Stays 0 until a movement is seen.
     */
    private float lastDirection = 0f;

    public TwoWayAbsListView(Context context) {
        this(context, null);
    }

    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public TwoWayAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ScrollListener l = scrollListener;
                if (l != null) l.onFlingChanged(TwoWayAbsListView.this, scrollState, lastDirection);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int top = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
                // For example, a first visible position going from 3 to 5 gives 1. With the same
                // position, a top going from -20 to -40 means the content moved up, which also
                // gives 1.
                if (lastFirstVisible >= 0) {
                    if (firstVisibleItem != lastFirstVisible) {
                        lastDirection = firstVisibleItem > lastFirstVisible ? 1f : -1f;
                    } else if (top != lastTop) {
                        lastDirection = top < lastTop ? 1f : -1f;
                    }
                }
                lastFirstVisible = firstVisibleItem;
                lastTop = top;
                ScrollListener l = scrollListener;
                if (l != null) l.onScroll(TwoWayAbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /** @param listener told about scrolling; the fling velocity is negative when scrolling back */
    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
