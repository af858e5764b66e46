/*
 * The diary grid built on TwoWayAbsListView. Header and footer views are collected first and
 * wrapped around the adapter in a HeaderFooterAdapter when setAdapter is called. After the
 * children are drawn, dispatchDraw draws a horizontal line under the first cell of each row listed
 * by setDrawLineAfterRows. The select mode is only stored and returned for callers.
 */
package com.bralatia.diabetescoach.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the diary: header and footer cells around the adapter's
 * cells, and a line drawn below chosen rows.
 */
public class TwoWayGridView extends TwoWayAbsListView {

    /**
     * These same list objects are handed to the HeaderFooterAdapter, which reads them on every
     * call.
     */
    private final List<View> headerViews = new ArrayList<>(1);
    private final List<View> footerViews = new ArrayList<>(1);
    /**
     * Null means no lines are drawn.
     */
    private int[] lineAfterRows = null;
    private int selectMode = 0;
    private final Paint linePaint = new Paint();

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0x40808080);
        // The stroke is the display density but at least 1 pixel: 2.0 gives 2 px and 0.75 gives 1
        // px.
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        // The two-argument constructor does not chain here, so the paint setup is repeated.
        super(context, attrs, defStyle);
        linePaint.setColor(0x40808080);
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    /** Add a cell before the adapter's cells; call before {@link #setAdapter(ListAdapter)} */
    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    /** Add a cell after the adapter's cells; call before {@link #setAdapter(ListAdapter)} */
    public void addFooterView(View view) {
        footerViews.add(view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wraps only when there are header or footer views; a null adapter is passed through
        // unchanged.
        if (adapter != null && (!headerViews.isEmpty() || !footerViews.isEmpty())) {
            super.setAdapter(new HeaderFooterAdapter(adapter, headerViews, footerViews));
        } else {
            super.setAdapter(adapter);
        }
    }

    /** @param rows the rows (counted from 0 within the visible cells of a column) a line is drawn below */
    public void setDrawLineAfterRows(int[] rows) {
        this.lineAfterRows = rows;
        // Redraws so the new rows take effect at once.
        invalidate();
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public int getSelectMode() {
        return selectMode;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int[] rows = lineAfterRows;
        // A column count of zero or less cannot be divided by, so nothing is drawn then.
        int columns = getNumColumns();
        if (rows == null || columns <= 0) return;
        int first = getFirstVisiblePosition();
        for (int i = 0, n = getChildCount(); i < n; i++) {
            int position = first + i;
            // Only the first child of each row is checked, and the row is its absolute position
            // divided by the columns, header cells included. With 3 columns and a first visible
            // position of 6, child 0 is row 2 and children 1 and 2 are skipped.
            if (position % columns != 0) continue;
            int row = position / columns;
            for (int r : rows) {
                if (r == row) {
                    View child = getChildAt(i);
                    float y = child.getBottom();
                    canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, linePaint);
                    break;
                }
            }
        }
    }

    /** The adapter's cells with the header cells before and the footer cells after them */
    static final class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private final List<View> headers;
        private final List<View> footers;

        HeaderFooterAdapter(ListAdapter adapter, List<View> headers, List<View> footers) {
            this.adapter = adapter;
            this.headers = headers;
            this.footers = footers;
            // Passes the wrapped adapter's changes on, so the grid refreshes when the adapter's
            // data changes.
            adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return headers.size() + adapter.getCount() + footers.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions are shifted by the number of headers. With 1 header and 4 cells, position
            // 0 is the header (null), positions 1 to 4 map to cells 0 to 3, and position 5 is a
            // footer (null).
            int p = position - headers.size();
            return p >= 0 && p < adapter.getCount() ? adapter.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = position - headers.size();
            return p >= 0 && p < adapter.getCount() ? adapter.getItemId(p) : -1L;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - headers.size();
            // Header and footer cells report IGNORE_ITEM_VIEW_TYPE, so the list does not recycle
            // them as convertView for other cells.
            return p >= 0 && p < adapter.getCount() ? adapter.getItemViewType(p) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - headers.size();
            // Header and footer cells can never be selected or clicked.
            return p >= 0 && p < adapter.getCount() && adapter.isEnabled(p);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int h = headers.size();
            // Header and footer views are returned as stored; only the adapter's own cells receive
            // convertView.
            if (position < h) return headers.get(position);
            int p = position - h;
            if (p < adapter.getCount()) return adapter.getView(p, convertView, parent);
            return footers.get(p - adapter.getCount());
        }
    }
}
