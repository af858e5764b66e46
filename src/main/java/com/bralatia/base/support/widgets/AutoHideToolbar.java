/*
 * A Toolbar that can slide out of view as nested content scrolls. It forwards nearly every call of
 * the HidingScrollParent contract to one helper, which holds the hide state and gets this toolbar
 * when it is built. A few calls are answered here instead: hiding is always reported as enabled,
 * plain flings are dropped, hide offsets are not clamped, and the bottom offset is taken from the
 * current hide offset. Scroll callbacks reach the helper in the order the nested scrolling child
 * sends them.
 */
package com.bralatia.base.support.widgets;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.HideOffsetHelperLollipop;
import unnamed.NestedAbsorber;
import unnamed.HidingScrollParent;
import unnamed.HideStateListener;
import unnamed.NestedScrollHelper;

public class AutoHideToolbar extends Toolbar implements HidingScrollParent {

    /**
     * The helper type is picked once per instance from NestedAbsorber.isLollipop and never
     * replaced, so all forwarded calls for this toolbar reach the same object.
     */
    private final HidingScrollParent delegate = NestedAbsorber.isLollipop ?
            new HideOffsetHelperLollipop(this) : new NestedScrollHelper(this);

    public AutoHideToolbar(Context context) {
        super(context);
    }

    public AutoHideToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AutoHideToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the toolbar itself as the view group that the hiding contract works on.
     */
    public ViewGroup getView() {
        return this;
    }

    @Override
    public void setSupportHideOnContentScrollEnabled(boolean hideOnContentScroll, int hidingViewEdges) {
        delegate.setSupportHideOnContentScrollEnabled(hideOnContentScroll, hidingViewEdges);
    }

    @Override
    public void setSupportHideOnContentScrollEnabled(View nestedScrollingChild, boolean hideOnContentScroll,
                                                     int hidingViewEdges) {
        // Only this View-based overload sets the 0x10 bit before forwarding, and all other bits
        // are kept, so edges 0x01 become 0x11. The other two overloads pass the flags on
        // unchanged.
        hidingViewEdges |= 0x10;
        delegate.setSupportHideOnContentScrollEnabled(nestedScrollingChild, hideOnContentScroll, hidingViewEdges);
    }

    @Override
    public void setSupportHideOnContentScrollEnabled(@IdRes int nestedScrollingChildId, boolean hideOnContentScroll,
                                                     int hidingViewEdges) {
        delegate.setSupportHideOnContentScrollEnabled(nestedScrollingChildId, hideOnContentScroll, hidingViewEdges);
    }

    @Override
    public void setVisibilityListener(HideStateListener hideStateListener) {
        delegate.setVisibilityListener(hideStateListener);
    }

    /**
     * Toolbar's own detach handling runs first, then the helper is told about the detach.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        delegate.onDetachedFromWindow();
    }

    @Override
    public boolean isHidingEnabled() {
        // Always true, whatever was last passed to setSupportHideOnContentScrollEnabled.
        return true;
    }

    @Override
    public boolean onStartNestedScrollChild(View child, View target, int nestedScrollAxes){
        return delegate.onStartNestedScrollChild(child, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScrollAcceptedChild(View child, View target, int nestedScrollAxes){
        delegate.onNestedScrollAcceptedChild(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScrollChild(View child){
        delegate.onStopNestedScrollChild(child);
    }

    @Override
    public int getSupportNestedScrollAxes(){
        return delegate.getSupportNestedScrollAxes();
    }
    /**
     * The velocity is neither used nor forwarded. Nested flings still reach the helper through
     * onNestedFlingChild and onNestedPreFling2.
     */
    @Override
    public void onFling(float velocityY){}

    @Override
    public void onNestedScroll2(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed){
        delegate.onNestedScroll2(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * The caller's consumed array is passed as is, so any values the helper writes into it go back
     * to the scrolling child.
     */
    @Override
    public void onNestedPreScroll2(View target, int dx, int dy, int[] consumed){
        delegate.onNestedPreScroll2(target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedFlingChild(View target, float velocityX, float velocityY, boolean isConsumed){
        return delegate.onNestedFlingChild(target, velocityX, velocityY, isConsumed);
    }

    @Override
    public boolean onNestedPreFling2(View target, float velocityX, float velocityY){
        return delegate.onNestedPreFling2(target, velocityX, velocityY);
    }

    @Override
    public void attachToActivity(AppCompatActivity activity) {
        delegate.attachToActivity(activity);
    }

    @Override
    public void show() {
        delegate.show();
    }

    @Override
    public View getHidingView() {
        return delegate.getHidingView();
    }

    @Override
    public int getHidingViewHeight() {
        return delegate.getHidingViewHeight();
    }

    @Override
    public void setHidingView(View hideOffsetView) {
        delegate.setHidingView(hideOffsetView);
    }

    @Override
    public View getNestedAbsorber() {
        return delegate.getNestedAbsorber();
    }

    @Override
    public int computeHideOffset(View child) {
        return delegate.computeHideOffset(child);
    }

    @Override
    public void setKeepHidingViewHidden(boolean keepHidden) {
        delegate.setKeepHidingViewHidden(keepHidden);
    }

    @Override
    public void setHidingViewVisibility(int visibility) {
        delegate.setHidingViewVisibility(visibility);
    }

    /**
     * Returns the offset unchanged with no bounds applied here, so 500 stays 500 even if
     * getMaxHideOffset is smaller.
     */
    @Override
    public int clampHideOffset(int hideOffset) {
        return hideOffset;
    }

    @Override
    public int getMaxHideOffsetIncludingChildren() {
        return delegate.getMaxHideOffsetIncludingChildren();
    }

    @Override
    public int getTopOffset(View child) {
        return delegate.getTopOffset(child);
    }

    @Override
    public int getMaxHideOffset() {
        return delegate.getMaxHideOffset();
    }

    /**
     * The child is ignored. The result is the negated current hide offset from the helper, so a
     * hide offset of 40 gives -40.
     */
    @Override
    public int getBottomOffset(View child) {
        return -getHideOffset();
    }

    @Override
    public int getHideOffset() {
        return delegate.getHideOffset();
    }

    @Override
    public void setHideOffset(int hideOffset) {
        delegate.setHideOffset(hideOffset);
    }

}
