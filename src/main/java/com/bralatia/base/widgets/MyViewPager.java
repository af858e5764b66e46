/*
 * Extends the support ViewPager so a decor child, normally a PagerTitleStrip, can slide out of
 * view while nested content scrolls, and so the pager can both receive and relay nested scrolls.
 * Two helpers from NestedScrollDelegateFactory hold the state: hidingHelper owns the hiding view
 * and its hide offset, and nestedHelper relays the nested scrolls this pager starts. Most platform
 * nested-scroll callbacks run the ViewPager behavior first, then the matching helper call, and
 * return the ViewPager result where there is one. Layout places the title strip below a themed
 * overlay height and re-clamps the hide offset. A reflected scroller sets the page-change
 * duration, and flags can turn off swiping or state restore.
 */
package com.bralatia.base.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

import unnamed.AttributeIds;
import unnamed.FixedDurationScroller;
import unnamed.HideStateListener;
import unnamed.NestedScrollParentBase;
import unnamed.HidingScrollParent;
import unnamed.NestedAbsorber;
import unnamed.NestedScrollDelegateFactory;

/**
 * 支持顶部PagerTitleStrip自动隐藏，支持嵌套滑动
 * <p/>
 * 1、setRestoringInstanceState可关闭实例状态的恢复
 * <p/>
 * 2、忽略绘制时发生的异常
 * <p/>
 * 3、通过反射替换mScroller，固定滑动时间
 */
@SuppressWarnings("unused")
public class MyViewPager extends ViewPager implements NestedAbsorber, HidingScrollParent {

    /**
     * When false, onRestoreInstanceState restores only the base view state and drops the pager's
     * own saved state.
     */
    private boolean restoreStateEnabled = true;
    /**
     * When false, touch events are neither intercepted nor handled, so swiping between pages
     * stops; programmatic page changes do not read this flag.
     */
    private boolean pagingEnabled = true;

    /**
     * Relays the nested scrolls this pager starts as a child (start, dispatch, cancel) and holds
     * the absorber id and the nested scroll factor.
     */
    private final NestedAbsorber nestedHelper;
    /**
     * Owns the hiding view, its hide offset and its visibility listener, and handles nested
     * scrolls received from child views.
     */
    private final HidingScrollParent hidingHelper;

    /**
     * Used for pagers created in code; unlike the inflation constructor, it also turns off the
     * children's drawing cache.
     */
    public MyViewPager(Context context) {
        super(context);

        // Both helpers must exist before configureScrolling runs, because that method calls into
        // them.
        nestedHelper = NestedScrollDelegateFactory.createNestedScrollHelper(this);
        hidingHelper = NestedScrollDelegateFactory.createActionBarHidingHelper(this);

        configureScrolling(context);
        // Sets the page-change duration to 1000 through the reflected scroller; if reflection
        // fails, the default ViewPager scroller stays.
        setScrollerDuration(context, 1000);
        // 关闭子view的绘制缓存
        setChildrenDrawingCacheEnabled(false);
    }

    /**
     * Inflation constructor; does the same helper and scroll setup but leaves the children's
     * drawing cache setting unchanged.
     */
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        nestedHelper = NestedScrollDelegateFactory.createNestedScrollHelper(this);
        hidingHelper = NestedScrollDelegateFactory.createActionBarHidingHelper(this);

        configureScrolling(context);
        setScrollerDuration(context, 1000);
    }

    /**
     * Turns on hide-on-scroll with bit argument 12 and enables nested scrolling. During
     * construction no children are attached, so the decor lookup inside finds none;
     * onAttachedToWindow repeats the call with the resolved hiding view.
     */
    private void configureScrolling(Context context) {
        setSupportHideOnContentScrollEnabled(true, 12);

        // Either branch reaches nestedHelper, because the platform setter is overridden below to
        // also call setSupportNestedScrollingEnabled.
        if (NestedAbsorber.isLollipop)
            setNestedScrollingEnabled(true);
        else
            setSupportNestedScrollingEnabled(true);
    }

    public ViewGroup getView() {
        return this;
    }

    @Override
    public void setVisibilityListener(HideStateListener listener) {
        hidingHelper.setVisibilityListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Children exist by now, so getHidingView can find and cache the decor child, and
        // hide-on-scroll is turned on again against it.
        setSupportHideOnContentScrollEnabled(getHidingView(), true, 12);
        // onDetachedFromWindow undoes this registration, so listener membership follows window
        // attachment.
        NestedScrollParentBase.addListener((HidingScrollParent) this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hidingHelper.onDetachedFromWindow();
        NestedScrollParentBase.removeListener((HidingScrollParent) this);
    }

    @Override
    public boolean onStartNestedScrollChild(View child, View target, int axes) {
        // Returns whether hidingHelper takes the nested scroll. When it accepts, its accept
        // callback runs at once inside this call.
        boolean started = hidingHelper.onStartNestedScrollChild(child, target, axes);
        if (started) hidingHelper.onNestedScrollAcceptedChild(child, target, axes);
        return started;
    }

    @Override
    public void onNestedScrollAcceptedChild(View child, View target, int nestedScrollAxes) {
        hidingHelper.onNestedScrollAcceptedChild(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScrollChild(View target) {
        // Ends the received nested scroll in hidingHelper, then stops nestedHelper's relayed
        // scroll for the same target.
        hidingHelper.onStopNestedScrollChild(target);
        nestedHelper.onStopNestedScroll(target);
    }

    @Override
    public void attachToActivity(AppCompatActivity activity) {
        hidingHelper.attachToActivity(activity);
    }

    @Override
    public void show() {
        hidingHelper.show();
    }

    @Override
    public View getHidingView() {
        // Resolves the hiding view lazily. When the helper has none, the first child with decor
        // layout params is taken and cached in the helper, so later calls skip the search. Returns
        // null when no decor child exists.
        View hidingView = hidingHelper.getHidingView();
        if (hidingView == null) {
            hidingView = findDecorChild();
            hidingHelper.setHidingView(hidingView);
        }
        return hidingView;
    }

    @Override
    public int getHidingViewHeight() {
        View hidingView = getHidingView();
        // Gives 0 when there is no hiding view; it is also 0 before the view has been laid out.
        return hidingView == null ? 0 : hidingView.getHeight();
    }

    @Override
    public void setHidingView(View view) {
        hidingHelper.setHidingView(view);
    }

    /**
     * Scans children in order and returns the first one whose ViewPager.LayoutParams mark it as
     * decor, such as a PagerTitleStrip, or null if there is none.
     */
    private View findDecorChild() {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = getChildAt(i);
            if (child != null && child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).isDecor) {
                return child;
            }
        }
        return null;
    }

    public PagerTitleStrip getPagerTitleStrip() {
        return (PagerTitleStrip) hidingHelper.getHidingView();
    }

    @Override
    public int getMaxHideOffsetIncludingChildren() {
        return hidingHelper.getMaxHideOffsetIncludingChildren();
    }

    @Override
    public int getTopOffset(View view) {
        return hidingHelper.getTopOffset(view);
    }

    @Override
    public int getMaxHideOffset() {
        return hidingHelper.getMaxHideOffset();
    }

    @Override
    public int getHideOffset() {
        return hidingHelper.getHideOffset();
    }

    @Override
    public void setHideOffset(int offset) {
        // 只有存在hidingView时才限制offset的范围
        View hidingView = getHidingView();
        // The lookup above may also cache a found decor child in hidingHelper as a side effect.
        if (hidingView != null) {
            offset = hidingHelper.clampHideOffset(offset);
        }

        hidingHelper.setHideOffset(offset);
    }

    @Override
    public void setKeepHidingViewHidden(boolean doKeep) {
        hidingHelper.setKeepHidingViewHidden(doKeep);
    }

    @Override
    public void setHidingViewVisibility(int visibility) {
        hidingHelper.setHidingViewVisibility(visibility);
    }

    @Override
    public void onNestedScroll2(View child, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        hidingHelper.onNestedScroll2(child, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onNestedFlingChild(View target, float velocityX, float velocityY, boolean consumed) {
        return hidingHelper.onNestedFlingChild(target, velocityX, velocityY, consumed);
    }

    /**
     * Starts a nested scroll on nestedHelper only; startNestedScroll calls this after ViewPager's
     * own start, so the relay begins alongside the platform scroll.
     */
    public boolean startAbsorberScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void cancelNestedScroll() {
        nestedHelper.cancelNestedScroll();
    }

    /**
     * The four absorber dispatch methods forward to nestedHelper. The platform dispatch overrides
     * call them after ViewPager's dispatch and ignore their results.
     */
    public boolean dispatchAbsorberScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public boolean dispatchAbsorberPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public boolean dispatchAbsorberFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public boolean dispatchAbsorberPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void setSupportNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setSupportNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isHidingEnabled() {
        return false;
    }

    /**
     * Reports whether nested scrolling is enabled on nestedHelper, not whether a scroll is
     * currently in progress.
     */
    public boolean isAbsorberScrolling() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging turned off, the pager never intercepts, so the gesture stays with its
        // children.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * The parameter of the same name is not read; the result comes from the pagingEnabled field.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event, boolean pagingEnabled) {
        return this.pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false while paging is turned off, so the event never reaches ViewPager's drag
        // handling.
        return pagingEnabled && super.onTouchEvent(event);
    }

    /**
     * As in the overload above, the field decides the result; the event, the absorber id and the
     * parameter are not read.
     */
    @Override
    public boolean onTouchEventAt(MotionEvent event, int absorberId, boolean pagingEnabled) {
        return this.pagingEnabled;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Forwarded so nestedHelper receives the same disallow flag that the ViewGroup records.
        nestedHelper.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void setSupportHideOnContentScrollEnabled(boolean enabled, int hideOnContentScrollOffsetBit) {
        // Uses whatever decor child exists right now, which is null before any children are added.
        hidingHelper.setSupportHideOnContentScrollEnabled(findDecorChild(), enabled, hideOnContentScrollOffsetBit);
    }

    @Override
    public void setSupportHideOnContentScrollEnabled(View hidingView, boolean enabled, int hideOnContentScrollOffsetBit) {
        hidingHelper.setSupportHideOnContentScrollEnabled(hidingView, enabled, hideOnContentScrollOffsetBit);
    }

    @Override
    public void setSupportHideOnContentScrollEnabled(@IdRes int hidingViewId, boolean enabled, int hideOnContentScrollOffsetBit) {
        hidingHelper.setSupportHideOnContentScrollEnabled(hidingViewId, enabled, hideOnContentScrollOffsetBit);
    }

    @Override
    public int getSupportNestedScrollAxes() {
        return hidingHelper.getSupportNestedScrollAxes();
    }

    @Override
    public void onNestedPreScroll2(View target, int dx, int dy, int[] consumed) {
        hidingHelper.onNestedPreScroll2(target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedPreFling2(View target, float velocityX, float velocityY) {
        return hidingHelper.onNestedPreFling2(target, velocityX, velocityY);
    }

    @Override
    public void onFling(float velocityY) {
        // 不做处理
    }

    @Override
    public void setNestedScrollFactor(float factor) {
        nestedHelper.setNestedScrollFactor(factor);
    }

    @Override
    public float getNestedScrollFactor() {
        return nestedHelper.getNestedScrollFactor();
    }

    @Override
    public View getNestedAbsorber() {
        return hidingHelper.getNestedAbsorber();
    }

    @Override
    public void setAbsorberId(int absorberId, int hidingViewHeightWhenBusy) {
        nestedHelper.setAbsorberId(absorberId, hidingViewHeightWhenBusy);
    }

    @Override
    public View getAbsorber() {
        return nestedHelper.getAbsorber();
    }

    @Override
    public int getAbsorberId() {
        return nestedHelper.getAbsorberId();
    }

    // 通过反射替换Scroller，修改滑动时间
    private void setScrollerDuration(Context context, int duration) {
        try {
            // Both names are private fields of the support ViewPager and are reached by
            // reflection. sInterpolator is static, hence get(null).
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);
            // The new scroller is built with ViewPager's static interpolator and the requested
            // duration, then written into this pager's mScroller.
            FixedDurationScroller fixedDurationScroller = new FixedDurationScroller(context, (Interpolator) sInterpolator.get(null));
            fixedDurationScroller.setDuration(duration);
            mScroller.set(this, fixedDurationScroller);
        } catch (Exception e) {
            // Any reflection failure, such as a renamed field, is printed and leaves the default
            // scroller in place.
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception ignored) {
            // 忽略绘制时的异常
        }
    }

    public void setRestoringInstanceState(boolean restoreEnabled) {
        restoreStateEnabled = restoreEnabled;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // With restore enabled, exceptions from the ViewPager restore are swallowed, and the pager
        // keeps its current state. With it turned off, only the super state inside ViewPager's
        // SavedState is passed on, so the saved current item and adapter state are discarded.
        if (restoreStateEnabled) {
            try {
                super.onRestoreInstanceState(state);
            } catch (Exception ignored) {
            }
        } else {
            super.onRestoreInstanceState(((SavedState) state).getSuperState());
        }
    }

    /**
     * Appends a PagerTitleStrip at the end and inserts any other child before the last one;
     * onLayout depends on this when it scans from the last child. Example with three children: a
     * page added at index -1 or 5 lands at index 2, and a strip lands at index 3. With no
     * children, a negative index becomes max(0, -1) = 0, and a non-negative index becomes -1,
     * which ViewGroup treats as append.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // PagerTitleStrip总是作为最后一项添加，其他view添加在最后一项之前
        if (child instanceof PagerTitleStrip) {
            super.addView(child, getChildCount(), params);
        } else {
            if (index < 0) {
                super.addView(child, Math.max(0, getChildCount() - 1), params);
            } else {
                int count = getChildCount();
                super.addView(child, Math.min(count - 1, index), params);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scans from the last child, where addView places the strip, and re-lays out only the
        // first visible PagerTitleStrip it finds, replacing the position ViewPager gave it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View handyForm = getChildAt(i);
            if (handyForm.getVisibility() == View.GONE) {
                continue;
            }
            // 如果是PagerTitleStrip，则设置layout
            if (handyForm instanceof PagerTitleStrip) {
                // 即使是从viewpager的top开始绘制title strip，也需要下移出部分ActionBar高度
                hidingHelper.setHidingView(handyForm);

                // actionBarOverlaySize is a theme attribute read in pixels; it is 0 when the theme
                // does not define it.
                TypedArray array = getContext().obtainStyledAttributes(new int[]{AttributeIds.actionBarOverlaySize});
                int actionBarOverlaySize = array.getDimensionPixelSize(0, 0);
                array.recycle();

                // 获取ActionBar高度并应用
                int left = getPaddingLeft() + getScrollX();
                // left includes getScrollX so the strip stays at the visible left edge as pages
                // scroll. top moves the strip below the overlay: an overlay of 56 with top padding
                // 8 gives a top of 64.
                int top = actionBarOverlaySize + getPaddingTop();
                int right = left + handyForm.getMeasuredWidth();
                int bottom = top + handyForm.getMeasuredHeight();
                handyForm.layout(left, top, right, bottom);
                // The strip's new size can change the hide limits, so the current offset is
                // recomputed and clamped right after layout.
                computeHideOffset(handyForm);
                break;
            }
        }
    }

    /**
     * Set the enabled state of Pager swiping
     *
     * @param enabled Swiping is allowed if true, disallowed if false
     */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public int getBottomOffset(View actionbarHidingView) {
        // Recomputes the limits for the given view, clamps and stores the hide offset, then
        // returns it negated: a stored offset of 30 returns -30.
        computeHideOffset(actionbarHidingView);
        int hideOffset = hidingHelper.clampHideOffset(getHideOffset());
        setHideOffset(hideOffset);
        return -hideOffset;
    }

    @Override
    public View getActionBarHidingView() {
        return nestedHelper.getActionBarHidingView();
    }

    @Override
    public int computeHideOffset(View v) {
        // Returns the helper's computed value, but first clamps the stored hide offset again
        // against limits that may have changed.
        int refOffset = hidingHelper.computeHideOffset(v);

        int hideOffset = hidingHelper.clampHideOffset(getHideOffset());
        setHideOffset(hideOffset);

        return refOffset;
    }

    @Override
    public int clampHideOffset(int value) {
        return hidingHelper.clampHideOffset(value);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean startNestedScroll(int axes) {
        boolean superStartNestedScroll;
        // Both starts run, but only ViewPager's result is returned; the result from nestedHelper
        // is ignored.
        superStartNestedScroll = super.startNestedScroll(axes);
        startAbsorberScroll(axes);
        return superStartNestedScroll;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void stopNestedScroll() {
        // After the platform stop, the relayed scroll is cancelled through nestedHelper.
        super.stopNestedScroll();
        cancelNestedScroll();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
        onNestedPreScroll2(target, dx, dy, consumed);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // hidingHelper also sees the pre-fling, but only ViewPager's answer decides whether the
        // fling is consumed.
        boolean superOnNestedPreFling = super.onNestedPreFling(target, velocityX, velocityY);
        onNestedPreFling2(target, velocityX, velocityY);
        return superOnNestedPreFling;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Keeps the platform flag and the helper flag in step; setNestedScrollingEnabledInternal
        // changes only the platform flag.
        super.setNestedScrollingEnabled(enabled);
        setSupportNestedScrollingEnabled(enabled);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void setNestedScrollingEnabledInternal(boolean enabled) {
        super.setNestedScrollingEnabled(enabled);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        boolean superDispatchNestedScroll;
        superDispatchNestedScroll = super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        dispatchAbsorberScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        return superDispatchNestedScroll;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        boolean superDispatchNestedFling;
        superDispatchNestedFling = super.dispatchNestedFling(velocityX, velocityY, consumed);
        dispatchAbsorberFling(velocityX, velocityY, consumed);
        return superDispatchNestedFling;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        boolean superDispatchNestedPreScroll;
        superDispatchNestedPreScroll = super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        dispatchAbsorberPreScroll(dx, dy, consumed, offsetInWindow);
        return superDispatchNestedPreScroll;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        boolean superDispatchNestedPreFling;
        superDispatchNestedPreFling = super.dispatchNestedPreFling(velocityX, velocityY);
        dispatchAbsorberPreFling(velocityX, velocityY);
        return superDispatchNestedPreFling;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // ViewPager's own onStartNestedScroll is not consulted; hidingHelper alone decides.
        return onStartNestedScrollChild(child, target, nestedScrollAxes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStopNestedScroll(View target) {
        // The helper stops before ViewPager does, which is the reverse of the accept order below.
        onStopNestedScrollChild(target);
        super.onStopNestedScroll(target);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(child, target, nestedScrollAxes);
        onNestedScrollAcceptedChild(child, target, nestedScrollAxes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // 不调用super，只交给hidingHelper处理
        hidingHelper.onNestedScroll2(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // hidingHelper's fling result is ignored; ViewPager's result is returned.
        boolean superOnNestedFling = super.onNestedFling(target, velocityX, velocityY, consumed);
        hidingHelper.onNestedFlingChild(target, velocityX, velocityY, consumed);
        return superOnNestedFling;
    }

}
