/*
 * A ListView used as a scroll picker: the row whose top lies near the top a centered row would
 * have, (height − picker_item_height) / 2, counts as the center row. The view listens to its own
 * scroll state. When scrolling goes idle, it may click or focus the center row, snaps the nearest
 * row to center, and, if a default position is set but not centered, posts a delayed recenter
 * runnable. Positions are applied through posted runnables; pendingPosition marks an animated
 * scroll in progress, and lastRequestedPosition is replayed after size changes. Row alpha fades
 * with distance from center on every scroll.
 */
package com.bralatia.base.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bralatia.diabetescoach.free.R;
import unnamed.AttributeIds;
import unnamed.DelayedScrollRunnable;
import unnamed.DimenResourceIds;
import unnamed.SetSelectionRunnable;
import unnamed.SmoothScrollRunnable;

/**
 * 滚动选取控件
 *
 * 包含以下功能：
 * 1、指定默认{@see #defaultCenterPosition}，稍微滚动时选中项回弹
 * 2、支持设置滚动停止后动作
 * 2.1、不执行任何动作 ACTION_NONE = 0;
 * 2.2、执行点击事件 ACTION_CLICK_ITEM = 1;
 * 2.3、动作后项获取焦点 ACTION_SELECT_ITEM = 2;
 * 3、图形控制
 * 3.1、离中心越远的项alpha越小
 *
 */
public class PickerListView extends ListView implements AbsListView.OnScrollListener {
    // 默认中心位置
    public int  defaultCenterPosition = INVALID_POSITION;

    /**
     * Holds one of the ACTION_* values, read in the constructor from the actionOnStopScrolling
     * style attribute.
     */
    private int actionOnStopScrolling = 0;

    /**
     * Created on the constructing thread, so the delayed recenter runs on that thread's looper.
     * recenterRunnable is a single instance, so removeCallbacks can cancel a pending run.
     */
    private final Handler  scrollHandler  = new Handler();
    private final Runnable recenterRunnable = new DelayedScrollRunnable(this);

    // 中心位置 已设置中心位置，且滚动中
    public int pendingPosition = INVALID_POSITION;
    // 最后选中的中心位置
    public int lastRequestedPosition = INVALID_POSITION;
    // 滚动状态 {@see AbsListView#OnScrollListener}
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /** 当前停止时候的动作，不执行任何动作 */
    private static final int ACTION_NONE = 0;
    /** 当前停止时候的动作，执行点击事件 */
    private static final int ACTION_CLICK_ITEM = 1;
    /** 当前停止时候的动作，使选中项获取焦点 */
    private static final int ACTION_SELECT_ITEM = 2;

    /**
     * These static accessors read or write the scrollState of the given view; setScrollState
     * returns the value it stored.
     */
    public static int getScrollState(PickerListView view) {
        return view.scrollState;
    }

    public static int setScrollState(PickerListView view, int scrollState) {
        view.scrollState = scrollState;
        return scrollState;
    }

    public PickerListView(Context context) {
        this(context, null);
    }

    /**
     * The default style comes from the pickerListViewStyle theme attribute.
     */
    public PickerListView(Context context, AttributeSet attrs) {
        this(context, attrs, AttributeIds.pickerListViewStyle);
    }

    public PickerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 自身监听滚动状态
        setOnScrollListener(this);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PickerListView, defStyle, 0);
        // Falls back to ACTION_NONE when the attribute is not set.
        actionOnStopScrolling = a.getInt(R.styleable.PickerListView_actionOnStopScrolling, ACTION_NONE);
        a.recycle();

        // Modify the Picker item behavior.
        setItemsCanFocus(true);
    }

    /**
     * 设置默认中心点
     *
     * @param position
     */
    public void setDefaultCenterPosition(int position) {
        // The default is stored before scrolling, so the idle handler can fall back to it later.
        // Nothing moves while the view has no height.
        defaultCenterPosition = position;
        setCenterPosition(position, true);
    }


    public int getActionOnStopScrolling() {
        return actionOnStopScrolling;
    }

    /**
     *
     *
     * @param action 包含
     *    {@link #ACTION_NONE}
     *    {@link #ACTION_CLICK_ITEM}
     *    {@link #ACTION_SELECT_ITEM}
     */
    public void setActionOnStopScrolling(int action) {
        actionOnStopScrolling = action;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 滚动时更新各项透明度
        updateItemAlphas();
    }

    @SuppressWarnings("unused")
    public int getCenterPosition() {
        int centerPosition = INVALID_POSITION;

        Resources res = getResources();
        if (null != res) {
            int firstPosition = getFirstVisiblePosition();
            int lastPosition  = getLastVisiblePosition();
            int itemHeight = res.getDimensionPixelSize(DimenResourceIds.picker_item_height);
            int viewGap = (getHeight() - itemHeight) / 2;

            for (int i = firstPosition; i<=lastPosition; i++) {
                View child = getChildAt(i - firstPosition);
                if (null != child) {
                    int distanceToCenter = Math.abs(child.getTop() - viewGap);
                    if (distanceToCenter <= itemHeight / 2) {
                        centerPosition = i;
                        break;
                    }
                }
            }
        }
        return centerPosition;
    }

    /**
     * Uses the same scan as getCenterPosition, but the row's top must equal the centered top
     * exactly; any offset gives INVALID_POSITION.
     */
    private int getPositionExactlyAtCenter() {
        int centerPosition = INVALID_POSITION;

        Resources res = getResources();
        if (null != res) {
            int firstPosition = getFirstVisiblePosition();
            int lastPosition  = getLastVisiblePosition();
            int itemHeight = res.getDimensionPixelSize(DimenResourceIds.picker_item_height);
            int viewGap = (getHeight() - itemHeight) / 2;

            for (int i = firstPosition; i<=lastPosition; i++) {
                View child = getChildAt(i - firstPosition);
                if (null != child) {
                    int distanceToCenter = Math.abs(child.getTop() - viewGap);
                    if (distanceToCenter == 0) {
                        centerPosition = i;
                        break;
                    }
                }
            }
        }
        return centerPosition;
    }

    /**
     * 设置滚动中心项
     *
     * @param position
     */
    public void setCenterPosition(int position, boolean animated) {
        // Passes a duration of -1 on to the posted smooth-scroll runnable.
        smoothScrollToPosition(position, animated, -1);
    }

    /**
     * 滚动至指定Position
     *
     * @param position
     * @param animated
     */
    @SuppressLint("NewApi")
    public void smoothScrollToPosition(final int position, boolean animated, int duration) {
        // Skips a position already being animated toward or already exactly centered, so repeated
        // idle callbacks do not post duplicate work.
        if (position == pendingPosition || position == getPositionExactlyAtCenter()) {
            return;
        }

        // top Gap
        int viewHeight = getHeight();
        // Zero height means the view has not been laid out. Returning here also leaves
        // lastRequestedPosition unchanged, so onSizeChanged replays an earlier request, if any.
        if (viewHeight == 0) {
            return;
        }

        Resources res = getResources();
        if (null != res) {
            int itemHeight = res.getDimensionPixelSize(DimenResourceIds.picker_item_height);
            // Rounded offset from the top that centers a row: a height of 501 with a row height of
            // 100 gives 200.5, which rounds to 201.
            int topGap = Math.round((viewHeight - itemHeight) / 2.0f);

            // The animated path is taken only while flinging on Honeycomb or later, and it records
            // pendingPosition. Every other case posts an immediate selection with the same top
            // offset.
            if (animated && SCROLL_STATE_FLING == scrollState && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pendingPosition = position;
                PickerListView.this.post(new SmoothScrollRunnable(this, duration, position, topGap));
            } else {
                PickerListView.this.post(new SetSelectionRunnable(this, position, topGap));
            }
            // Recorded on both paths so onSizeChanged can center it again.
            lastRequestedPosition = position;
        }
    }

    // 按距中心的距离设置各项透明度
    @SuppressLint("NewApi")
    protected void updateItemAlphas() {
        Resources res = getResources();
        // View.setAlpha needs Honeycomb, so older platforms skip the fade entirely.
        if (null != res && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int firstPosition = getFirstVisiblePosition();
            int lastPosition = getLastVisiblePosition();

            int itemHeight = res.getDimensionPixelSize(DimenResourceIds.picker_item_height);
            int viewCenter = (getHeight() - itemHeight) / 2;

            int skipPosition = defaultCenterPosition;
            for (int i = firstPosition; i <= lastPosition; i++) {
                int viewIndex = i - firstPosition;
                if (viewIndex != skipPosition) {
                    View child = getChildAt(viewIndex);
                    if (null != child) {
                        // alpha = 1 − distance / (1.8 × centered top), with a floor of 0.2. With a
                        // centered top of 200: a row at 200 gets 1.0, a row at 0 gets 1 − 200/360
                        // ≈ 0.44, and a row at 520 would get about 0.11, which is raised to 0.2.
                        float alpha = 1.0f - Math.abs(child.getTop() - viewCenter) / (1.8f * viewCenter);
                        alpha = Math.max(0.2f, alpha);
                        child.setAlpha(alpha);
                    }
                }
            }
        }
    }

    /**
     * 数据变化后更新各项透明度
     */
    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        updateItemAlphas();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        switch (newState) {
            case SCROLL_STATE_IDLE:
                // The alphas are refreshed first so the settled rows get their final fade.
                updateItemAlphas();

                {
                    // 执行每个动作
                    if (actionOnStopScrolling != ACTION_NONE) {
                        Resources res = getResources();
                        if (null != res) {
                            int firstPosition = absListView.getFirstVisiblePosition();
                            int lastPosition  = absListView.getLastVisiblePosition();
                            int itemHeight = res.getDimensionPixelSize(DimenResourceIds.picker_item_height);
                            int viewGap = (getHeight() - itemHeight) / 2;

                            for (int i = firstPosition; i<=lastPosition; i++) {
                                int index = i - firstPosition;
                                View child = absListView.getChildAt(index);
                                int distanceToCenter = null == child ? 0 : Math.abs(child.getTop() - viewGap);

                                // Acts on visible rows within half a row height of center. For
                                // ACTION_CLICK_ITEM, the first such row is clicked, with its
                                // position passed as both position and id, and the method returns
                                // without snapping or scheduling a recenter.
                                if (null != child && distanceToCenter <= itemHeight / 2) {
                                    switch (actionOnStopScrolling) {
                                        case ACTION_CLICK_ITEM:
                                            PickerListView.this.performItemClick(child, i, i);
                                            return;
                                        case ACTION_SELECT_ITEM:
                                            child.requestFocus();
                                            break;
                                        default: {
                                            Log.e("PickerListView", "onScrollStateChanged() Unexpected action on stop scrolling: " + actionOnStopScrolling);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Without resources, the idle case ends here, skipping both the snap
                            // and the recenter timer.
                            break;
                        }
                    }

                    // When a pending animated scroll has just ended, the row nearest center is set
                    // without animation; otherwise it is re-centered with animation allowed. If no
                    // row is near center, defaultCenterPosition is used.
                    if (pendingPosition >= 0) {
                        pendingPosition = INVALID_POSITION;
                        // 中心位置
                        int position = getCenterPosition();
                        setCenterPosition((INVALID_POSITION == position) ? defaultCenterPosition : position, false);
                    } else {
                        // 中心位置
                        int position = getCenterPosition();
                        setCenterPosition((INVALID_POSITION == position) ? defaultCenterPosition : position, true);
                    }

                    // Posts recenterRunnable after 2500 ms when a default row exists but is not
                    // exactly centered. Removing it first keeps at most one run scheduled.
                    if (defaultCenterPosition >= 0 && getPositionExactlyAtCenter() != defaultCenterPosition) {
                        scrollHandler.removeCallbacks(recenterRunnable);
                        scrollHandler.postDelayed(recenterRunnable, 2500);
                    }
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                // A new touch or fling cancels any scheduled recenter; a fling also clears
                // pendingPosition.
                scrollHandler.removeCallbacks(recenterRunnable);
                break;
            case SCROLL_STATE_FLING:
                scrollHandler.removeCallbacks(recenterRunnable);
                pendingPosition = INVALID_POSITION;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Row offsets depend on the height, so the last requested row is centered again after a
        // resize while the view is visible.
        if (View.VISIBLE == getVisibility() && lastRequestedPosition >= 0) {
            setCenterPosition(lastRequestedPosition, true);
        }

        // An idle recorded state becomes touch-scroll here; smoothScrollToPosition reads this
        // field only to check for the fling case.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollState = SCROLL_STATE_TOUCH_SCROLL;
        }
    }

}
