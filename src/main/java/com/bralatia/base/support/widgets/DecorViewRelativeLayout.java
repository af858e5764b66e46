/*
 * A RelativeLayout that takes part in nested scrolling in two roles. As a parent, it hides a view
 * while its content scrolls. As a child, it passes its own scroll and fling events up to a further
 * parent. The work is split between two helpers made by the factory. The hiding helper takes the
 * nested-scroll callbacks from children and owns the hiding view and its offset, and the nested
 * helper re-dispatches this layout's own start, scroll, fling and stop calls. Each platform
 * nested-scrolling override runs the RelativeLayout behavior and forwards to the matching helper,
 * and while attached the layout is registered with NestedScrollParentBase.
 */
package com.bralatia.base.support.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralatia.diabetescoach.free.R;
import unnamed.ViewIds;
import unnamed.NestedScrollDelegateFactory;
import unnamed.NestedAbsorber;
import unnamed.HidingScrollParent;
import unnamed.HideStateListener;
import unnamed.NestedScrollParentBase;

public class DecorViewRelativeLayout extends RelativeLayout implements NestedAbsorber, HidingScrollParent {

    /**
     * Helper for the child role: it receives this layout's start, scroll, fling, stop and cancel
     * calls and holds the scroll factor and the support enabled flag. Field initializers run
     * before the constructor body, so it already exists when applyAttributes calls into it.
     */
    private final NestedAbsorber nestedDelegate = NestedScrollDelegateFactory.createNestedScrollHelper(this);
    /**
     * Helper for the parent role. Every hiding, offset, listener and hiding-view method below
     * forwards to it.
     */
    private final HidingScrollParent hideDelegate = NestedScrollDelegateFactory.createActionBarHidingHelper(this);

    public DecorViewRelativeLayout(Context context) {
        super(context);
        // With no attribute set, applyAttributes takes its code-default branch.
        applyAttributes(context, null);
    }

    public DecorViewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * With no attributes, hiding on content scroll is turned on with edge mask 12 against the
     * helper's current hiding view, and nested scrolling is enabled. On Lollipop the platform
     * setter is used, which also sets the support flag; otherwise only the support flag is set.
     * With attributes, the XML values decide instead.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            setSupportHideOnContentScrollEnabled(true, 12);
            if (isLollipop)
                setNestedScrollingEnabled(true);
            else
                setSupportNestedScrollingEnabled(true);
        }
        else
            readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Reads from the NestedScrollingParent styleable; the TypedArray is recycled right
            // after the two values are copied out.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollingParent);
            // Defaults to off when the attribute is absent, unlike the no-attributes path, which
            // turns hiding on.
            boolean enableNested = a.getBoolean(R.styleable.NestedScrollingParent_supportHideOnContentScrollEnabled, false);
            int defaultHiding = ViewIds.decor_content_parent;
            // Falls back to ViewIds.decor_content_parent when hidingViewId is not set. The id
            // overload is used, so the hiding helper resolves the view from the id.
            int hidingViewId = a.getResourceId(R.styleable.NestedScrollingParent_hidingViewId, defaultHiding);
            a.recycle();
            // One flag drives both hiding and, on Lollipop only, platform nested scrolling; this
            // branch does not set the support flag on earlier versions.
            setSupportHideOnContentScrollEnabled(hidingViewId, enableNested, 12);
            if (isLollipop)
                setNestedScrollingEnabled(enableNested);
        }
    }

    public ViewGroup getView() {
        return this;
    }

    @Override
    public void setVisibilityListener(HideStateListener hideStateListener) {
        hideDelegate.setVisibilityListener(hideStateListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached; the cast picks the HidingScrollParent overload
        // of addListener.
        NestedScrollParentBase.addListener((HidingScrollParent) this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The hiding helper gets its detach call before the layout is unregistered.
        hideDelegate.onDetachedFromWindow();
        NestedScrollParentBase.removeListener((HidingScrollParent) this);
    }

    @Override
    public void setSupportHideOnContentScrollEnabled(boolean hideOnContentScroll, int hidingViewEdges) {
        // Targets whatever hiding view the helper currently holds rather than taking a view or id
        // from the caller.
        hideDelegate.setSupportHideOnContentScrollEnabled(getHidingView(), hideOnContentScroll, hidingViewEdges);
    }

    @Override
    public void setSupportHideOnContentScrollEnabled(View nestedScrollingChild, boolean hideOnContentScroll,
                                                     int hidingViewEdges) {
        hideDelegate.setSupportHideOnContentScrollEnabled(nestedScrollingChild, hideOnContentScroll, hidingViewEdges);
    }

    @Override
    public void setSupportHideOnContentScrollEnabled(@IdRes int nestedScrollingChildId, boolean hideOnContentScroll,
                                                     int hidingViewEdges) {
        hideDelegate.setSupportHideOnContentScrollEnabled(nestedScrollingChildId, hideOnContentScroll, hidingViewEdges);
    }

    @Override
    public boolean isHidingEnabled() {
        // Returns false whatever flag was passed to setSupportHideOnContentScrollEnabled.
        return false;
    }

    @Override
    public boolean onStartNestedScrollChild(View child, View target, int nestedScrollAxes) {
        // Acceptance is applied here as soon as the helper agrees to start, so a caller of this
        // method does not have to call onNestedScrollAcceptedChild separately.
        boolean handled = hideDelegate.onStartNestedScrollChild(child, target, nestedScrollAxes);
        if (handled)
            hideDelegate.onNestedScrollAcceptedChild(child, target, nestedScrollAxes);
        return handled;
    }

    @Override
    public void onNestedScrollAcceptedChild(View child, View target, int nestedScrollAxes) {
        hideDelegate.onNestedScrollAcceptedChild(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScrollChild(View child) {
        // Both roles end together: the hiding helper finishes its gesture, and the nested helper
        // stops the scroll it was forwarding upward.
        hideDelegate.onStopNestedScrollChild(child);
        nestedDelegate.onStopNestedScroll(child);
    }

    @Override
    public int getSupportNestedScrollAxes() {
        return hideDelegate.getSupportNestedScrollAxes();
    }

    @Override
    public void onNestedPreScroll2(View target, int dx, int dy, int[] consumed) {
        hideDelegate.onNestedPreScroll2(target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll2(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Logs at info level on every nested scroll step delivered through this method.
        Log.i("DecorViewRelativeLayout", "  onSupportNestedScroll() dyConsumed: " + dyConsumed + ", dyUnconsumed: " + dyUnconsumed);
        hideDelegate.onNestedScroll2(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * Fling velocity is ignored here; flings reach the hiding helper through onNestedFlingChild
     * and onNestedPreFling2 instead.
     */
    @Override
    public void onFling(float velocityY) {}

    @Override
    public boolean onNestedFlingChild(View target, float velocityX, float velocityY, boolean consumed) {
        return this.hideDelegate.onNestedFlingChild(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling2(View target, float velocityX, float velocityY) {
        return this.hideDelegate.onNestedPreFling2(target, velocityX, velocityY);
    }

    @Override
    public void attachToActivity(AppCompatActivity activity) {
        hideDelegate.attachToActivity(activity);
        View hidingView = getHidingView();
        if (hidingView != null)
            getBottomOffset(hidingView);
    }

    @Override
    public void show() {
        hideDelegate.show();
    }

    @Override
    public View getHidingView() {
        return hideDelegate.getHidingView();
    }

    @Override
    public int getHidingViewHeight() {
        return hideDelegate.getHidingViewHeight();
    }

    @Override
    public void setHidingView(View hideOffsetView) {
        hideDelegate.setHidingView(hideOffsetView);
    }

    @Override
    public View getNestedAbsorber() {
        // No absorber view is exposed: getNestedAbsorber and getAbsorber return null and
        // getAbsorberId returns 0.
        return null;
    }

    @Override
    public View getActionBarHidingView() {
        // Comes from the nested helper, not the hiding helper that owns getHidingView.
        return nestedDelegate.getActionBarHidingView();
    }

    @Override
    public int computeHideOffset(View child) {
        // The stored offset is re-clamped against the helper's current bounds before the child
        // offset is computed. For example, if the helper clamps to 0..56 and 80 is stored, 56 is
        // stored first. setHideOffset clamps again only when a hiding view exists.
        setHideOffset(clampHideOffset(getHideOffset()));
        return hideDelegate.computeHideOffset(child);
    }

    @Override
    public int clampHideOffset(int hideOffset) {
        return hideDelegate.clampHideOffset(hideOffset);
    }

    @Override
    public void setKeepHidingViewHidden(boolean keepHidden) {
        hideDelegate.setKeepHidingViewHidden(keepHidden);
    }

    @Override
    public void setHidingViewVisibility(int visibility) {
        hideDelegate.setHidingViewVisibility(visibility);
    }

    @Override
    public int getMaxHideOffsetIncludingChildren() {
        return hideDelegate.getMaxHideOffsetIncludingChildren();
    }

    @Override
    public int getTopOffset(View child) {
        return hideDelegate.getTopOffset(child);
    }

    @Override
    public int getMaxHideOffset() {
        return hideDelegate.getMaxHideOffset();
    }

    @Override
    public int getBottomOffset(View child) {
        return hideDelegate.getBottomOffset(child);
    }

    @Override
    public int getHideOffset() {
        return hideDelegate.getHideOffset();
    }

    @Override
    public void setHideOffset(int hideOffset) {
        // Clamping happens only when a hiding view is known; with none, the raw value reaches the
        // helper unchanged.
        View hidingView = getHidingView();
        if (hidingView != null)
            hideOffset = clampHideOffset(hideOffset);
        hideDelegate.setHideOffset(hideOffset);
    }

    @Override
    public int getAbsorberId() {
        return 0;
    }

    @Override
    public View getAbsorber() {
        return null;
    }

    @Override
    public void setAbsorberId(int nestedScrollId, int hidingViewEdges) {
        // Absorber ids cannot be set on this layout; every call throws.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public float getNestedScrollFactor() {
        // The factor is stored in the nested helper; this layout keeps no copy.
        return nestedDelegate.getNestedScrollFactor();
    }

    @Override
    public void setNestedScrollFactor(float nestedScrollFactor) {
        nestedDelegate.setNestedScrollFactor(nestedScrollFactor);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The framework propagates the flag to ancestors first, then the nested helper is told the
        // same value.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        nestedDelegate.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev, boolean disallowIntercept) {
        // Both touch hooks report the event as unhandled.
        return false;
    }

    @Override
    public boolean onTouchEventAt(MotionEvent ev, int pointerIndex, boolean disallowIntercept) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        hideDelegate.getHidingView();
    }

    // API Compatibility

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean startNestedScroll(int axes) {
        // The framework's answer is returned and the delegated result is dropped, so forwarding
        // through the nested helper never changes what callers see. The dispatch overrides below
        // follow the same rule.
        boolean chainedStart = super.startNestedScroll(axes);
        startDelegatedScroll(axes);
        return chainedStart;
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopNestedScroll() {
        super.stopNestedScroll();
        // The nested helper's forwarded scroll is cancelled after the framework stop.
        cancelNestedScroll();
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        boolean chainedDispatch = super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        // The delegated pre-scroll gets the same consumed and offsetInWindow arrays after the
        // framework call has written into them.
        preDispatchDelegatedScroll(dx, dy, consumed, offsetInWindow);
        return chainedDispatch;
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        boolean chainedDispatch = super.dispatchNestedFling(velocityX, velocityY, consumed);
        dispatchDelegatedFling(velocityX, velocityY, consumed);
        return chainedDispatch;
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        boolean chainedDispatch = super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        dispatchDelegatedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        return chainedDispatch;
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        boolean chainDispatch = super.dispatchNestedPreFling(velocityX, velocityY);
        preDispatchDelegatedFling(velocityX, velocityY);
        return chainDispatch;
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Returns the hiding helper's decision, not the framework's. Acceptance also happens
        // inside onStartNestedScrollChild.
        return onStartNestedScrollChild(child, target, nestedScrollAxes);
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onStopNestedScroll(View child) {
        // Helpers are notified before the framework clears its own nested-scroll state.
        onStopNestedScrollChild(child);
        super.onStopNestedScroll(child);
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onNestedScrollAccepted(View child, View target, int axes) {
        // The framework records the accepted axes first; the hiding helper is then told of the
        // accepted scroll.
        super.onNestedScrollAccepted(child, target, axes);
        onNestedScrollAcceptedChild(child, target, axes);
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Goes straight to the hiding helper, without a framework call and without the logging
        // done in onNestedScroll2.
        hideDelegate.onNestedScroll2(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
        // The hiding helper sees the consumed array after the framework pre-scroll step has run.
        onNestedPreScroll2(target, dx, dy, consumed);
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        boolean chained = super.onNestedFling(target, velocityX, velocityY, consumed);
        // The hiding helper's fling result is dropped; only the framework result is returned.
        this.hideDelegate.onNestedFlingChild(target, velocityX, velocityY, consumed);
        return chained;
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean chained = super.onNestedPreFling(target, velocityX, velocityY);
        onNestedPreFling2(target, velocityX, velocityY);
        return chained;
    }

    @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setNestedScrollingEnabled(boolean enabled) {
        // Sets the platform flag and the nested helper's support flag.
        // setNestedScrollingEnabledInternal sets only the platform flag.
        super.setNestedScrollingEnabled(enabled);
        setSupportNestedScrollingEnabled(enabled);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void setNestedScrollingEnabledInternal(boolean enabled) {
        super.setNestedScrollingEnabled(enabled);
    }

    public boolean hasDelegatedScrollingParent() {
        // Reports the nested helper's enabled flag, which setSupportNestedScrollingEnabled
        // controls.
        return nestedDelegate.isNestedScrollingEnabled();
    }

    public boolean startDelegatedScroll(int nestedScrollAxes) {
        // Delegates start to the nested helper; the platform startNestedScroll calls this and
        // ignores the result.
        boolean started = nestedDelegate.startNestedScroll(nestedScrollAxes);
        return started;
    }

    @Override
    public void cancelNestedScroll() {
        nestedDelegate.cancelNestedScroll();
    }

    @Override
    public void setSupportNestedScrollingEnabled(boolean supportNestedScrollingEnabled) {
        nestedDelegate.setSupportNestedScrollingEnabled(supportNestedScrollingEnabled);
    }

    public boolean dispatchDelegatedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                           int[] offsetInWindow) {
        // Forwards the scroll deltas and offset array unchanged to the nested helper.
        return nestedDelegate.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public boolean preDispatchDelegatedScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedDelegate.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public boolean dispatchDelegatedFling(float velocityX, float velocityY, boolean consumed) {
        // Called from dispatchNestedFling with the same velocity and consumed flag the framework
        // received.
        boolean dispatch = nestedDelegate.dispatchNestedFling(velocityX, velocityY, consumed);
        return dispatch;
    }

    public boolean preDispatchDelegatedFling(float velocityX, float velocityY) {
        // Called from dispatchNestedPreFling after the framework dispatch; the returned value is
        // dropped there.
        return nestedDelegate.dispatchNestedPreFling(velocityX, velocityY);
    }
}
