/*
 * A ScrollView that hands nested scrolling and touch handling to a delegate from
 * NestedScrollDelegateFactory, while also running the platform's own nested scrolling. Each
 * constructor creates the delegate first and then, when attributes are given, loads the
 * NestedScrollingChild styleable into it. From Lollipop on, most platform nested-scroll callbacks
 * call the superclass and also the matching support method, so the delegate sees the same events.
 * Outgoing vertical deltas are scaled by the delegate's nested scroll factor. While an absorber
 * view is partly scrolled out above this view, dispatchNestedScroll moves part of the consumed
 * distance to unconsumed before the parent sees it.
 */
package com.bralatia.base.support.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.bralatia.diabetescoach.free.R;
import unnamed.ViewIds;
import unnamed.FadeController;
import unnamed.NestedScrollDelegateFactory;
import unnamed.NestedAbsorber;
import unnamed.KeyboardUtils;

/**
 * ScrollView that implements {@link NestedAbsorber} and thus supports
 * respecting nested scrolling.
 *
 * @see ScrollView
 * @see ToolbarParentLayout
 * @see NestedScrollDelegateFactory
 */
@SuppressWarnings({ "WeakerAccess", "unused", "NullableProblems" })
public class NestedScrollView extends ScrollView implements NestedAbsorber {

    // Holds the helper that every NestedAbsorber method forwards to. It is created lazily by
    // initDelegate and is never replaced afterwards.
    private NestedAbsorber delegate;

    public NestedScrollView(Context context) {
        super(context);
        initDelegate();
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initDelegate must run before loadAttributes, because loadAttributes writes straight into
        // the delegate.
        initDelegate();

        loadAttributes(context, attrs);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDelegate();

        loadAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NestedScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        initDelegate();

        loadAttributes(context, attrs);
    }

    //======================================================
    //======================================================
    //============== Initialization

    private void loadAttributes(Context context, AttributeSet attrs) {
        // With no attribute set, the delegate keeps the defaults it was created with, and the
        // platform nested-scrolling flag is left untouched.
        if (attrs == null) return;

        // Get all custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollingChild);

        // Read individual attributes
        boolean enabled = a.getBoolean(R.styleable.NestedScrollingChild_supportNestedScrollingEnabled, false);
        // Defaults when an attribute is absent: nested scrolling off, a factor of 1.0 (deltas pass
        // through unscaled), and ViewIds.absorber as the absorber id.
        float nestedScrollFactor = a.getFloat(R.styleable.NestedScrollingChild_nestedScrollFactor, 1.0f);
        int absorberId = a.getResourceId(R.styleable.NestedScrollingChild_absorberId, ViewIds.absorber);
        // absorberFlags is read as a plain int and passed as the gravity argument of
        // setAbsorberId. The value 5 is used when the attribute is unset.
        int absorberGravity = a.getInt(R.styleable.NestedScrollingChild_absorberFlags, 5);

        // Clean up
        a.recycle();

        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setNestedScrollingEnabled(enabled);
        // The platform flag is only set on Lollipop and later, but the delegate flag is set on
        // every version, so the support path works on older devices too.
        delegate.setSupportNestedScrollingEnabled(enabled);
        delegate.setAbsorberId(absorberId, absorberGravity);
        delegate.setNestedScrollFactor(nestedScrollFactor);
    }

    protected void initDelegate() {
        // The null check keeps a delegate that was already created earlier in construction, so a
        // second helper never replaces it.
        if (delegate == null)
            delegate = NestedScrollDelegateFactory.createNestedScrollHelper(this);
    }

    //======================================================
    //======================================================
    //============== NestedAbsorber Implementation

    public boolean isSupportNestedScrollingEnabled() {
        // Reports the delegate's isNestedScrollingEnabled rather than the platform View flag. The
        // two can differ below Lollipop, where loadAttributes only sets the delegate.
        return delegate.isNestedScrollingEnabled();
    }

    @Override
    public void setSupportNestedScrollingEnabled(boolean enabled) {
        delegate.setSupportNestedScrollingEnabled(enabled);
    }

    @Override
    public int getSupportNestedScrollAxes() {
        return delegate.getSupportNestedScrollAxes();
    }

    public boolean supportDispatchNestedPreFling(float velocityX, float velocityY) {
        return delegate.dispatchNestedPreFling(velocityX, velocityY);
    }

    public boolean supportDispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return delegate.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public boolean supportDispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return delegate.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public boolean supportDispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                        int[] offsetInWindow) {
        return delegate.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public boolean supportOnNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return delegate.onNestedFling(target, velocityX, velocityY, consumed);
    }

    public void supportOnNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                  int dyUnconsumed) {
        delegate.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public void supportOnStopNestedScroll(View target) {
        delegate.onStopNestedScroll(target);
    }

    public void supportOnNestedScrollAccepted(View child, View target, int axes) {
        delegate.onNestedScrollAccepted(child, target, axes);
    }

    public boolean supportOnStartNestedScroll(View child, View target, int axes) {
        return delegate.onStartNestedScroll(child, target, axes);
    }

    public boolean supportStartNestedScroll(int axes) {
        return delegate.startNestedScroll(axes);
    }

    @Override
    public void cancelNestedScroll() {
        delegate.cancelNestedScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The ScrollView's own intercept decision is computed first and passed in as handled. The
        // delegate's return value is what decides the interception.
        return delegate.onTouchEvent(ev, super.onInterceptTouchEvent(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev, boolean handled) {
        return delegate.onTouchEvent(ev, handled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Java evaluates arguments left to right, so getScrollY() is read before
        // super.onTouchEvent scrolls. The delegate therefore receives the scroll position from
        // before this event.
        return delegate.onTouchEventAt(ev, getScrollY(), super.onTouchEvent(ev));
    }

    @Override
    public boolean onTouchEventAt(MotionEvent ev, int scrollY, boolean handled) {
        return delegate.onTouchEventAt(ev, scrollY, handled);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // The flag goes to both the ScrollView and the delegate, so neither one intercepts after a
        // child has asked it not to.
        delegate.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void setAbsorberId(int resId, int gravity) {
        delegate.setAbsorberId(resId, gravity);
    }

    @Override
    public int getAbsorberId() {
        return delegate.getAbsorberId();
    }

    @Override
    public View getAbsorber() {
        return delegate.getAbsorber();
    }

    @Override
    public int getMaxHideOffset() {
        return delegate.getMaxHideOffset();
    }

    @Override
    public void setNestedScrollFactor(float factor) {
        delegate.setNestedScrollFactor(factor);
    }

    @Override
    public float getNestedScrollFactor() {
        return delegate.getNestedScrollFactor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean startNestedScroll(int axes) {
        // The platform result is returned. The delegate's own start result is ignored, so it
        // cannot veto a platform nested scroll.
        boolean result = super.startNestedScroll(axes);
        supportStartNestedScroll(axes);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void stopNestedScroll() {
        super.stopNestedScroll();
        // Stopping maps to cancelNestedScroll on the delegate, after the platform has ended its
        // nested scroll.
        cancelNestedScroll();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        boolean result = super.onStartNestedScroll(child, target, nestedScrollAxes);
        supportOnStartNestedScroll(child, target, nestedScrollAxes);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        supportOnStopNestedScroll(target);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        supportOnNestedScrollAccepted(child, target, axes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                                         int dyUnconsumed) {
        // Here the delegate runs before the superclass, the reverse of the order in the other
        // callbacks, so it reacts before the ScrollView scrolls by the unconsumed distance.
        supportOnNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Flings and pre-scrolls from children go only to the superclass. The delegate is not told
        // about them through these callbacks.
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public void setNestedScrollingEnabled(boolean enabled) {
        // This can run before a constructor's own initDelegate call, so the delegate is created
        // here first. Without that, setSupportNestedScrollingEnabled would dereference a null
        // field.
        initDelegate();
        super.setNestedScrollingEnabled(enabled);
        setSupportNestedScrollingEnabled(enabled);
    }

    @Override
    public View getActionBarHidingView() {
        return delegate.getActionBarHidingView();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                                  int dxUnconsumed, int dyUnconsumed,
                                                  int[] offsetInWindow) {
        // The delegate always gets the raw deltas, before any scaling or absorber adjustment
        // below.
        supportDispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        // Modify delta(s) that will be dispatched to parent(s)
        if (isNestedScrollingEnabled() && hasNestedScrollingParent()) {
            // Dispatch to parents if required
            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                // Offset is considered to be relative to parent's window
                int offsetLeft = 0, offsetTop = 0;
                // Records this view's window position before the adjustments, so the change can be
                // reported relative to it afterwards.
                if (offsetInWindow != null) {
                    getLocationInWindow(offsetInWindow);
                    offsetLeft = offsetInWindow[0];
                    offsetTop = offsetInWindow[1];
                }

                    // Apply nested scroll factor
                    int consumeY = (int) Math.ceil(dyConsumed * delegate.getNestedScrollFactor());
                    // Example: with dyConsumed 10 and factor 1.5, consumeY is ceil(15.0) = 15 and
                    // consumeDelta is 5, so dyUnconsumed drops by 5. The sum dyConsumed +
                    // dyUnconsumed stays the same.
                    int consumeDelta = consumeY - dyConsumed;
                    dyConsumed = consumeY;
                    dyUnconsumed -= consumeDelta;

                    // Let a partly hidden absorber keep part of the consumed scroll
                    View absorber = getAbsorber();
                    // The absorber's mapped point[1] is treated as its top relative to this view.
                    // A negative top means part of the absorber sits above this view's top edge.
                    if (absorber != null) {
                        View hidingView = delegate.getActionBarHidingView();
                        if (hidingView != null) {
                            int hidingHeight = hidingView.getHeight();
                            float[] point = new float[] {0,0};
                            point = KeyboardUtils.mapPoints(point, absorber, this);
                            int top = (int) point[1];
                            FadeController.clearOverlay(absorber, top);
                            // FadeController.clearOverlay runs on every such dispatch. The
                            // transfer below only happens while the absorber is partly above and
                            // its visible part is still taller than the hiding view.
                            if (top < 0 && absorber.getHeight() + top > hidingHeight) {
                                // Example: top -30, absorber height 200, hiding view height 56 and
                                // dyConsumed 15. That gives min(max(0, min(15, 114)), 30) = 15, so
                                // all 15 move to unconsumed. A negative dyConsumed clamps to 0,
                                // and the amount never exceeds the 30 px still hidden.
                                int absorbedDy = Math.min(
                                        Math.max(0, Math.min(dyConsumed, absorber.getHeight() + top - hidingHeight)),
                                        -top);
                                dyConsumed -= absorbedDy;
                                dyUnconsumed += absorbedDy;
                            }
                        }
                    }

                // offsetInWindow becomes the change in window location across this block, relative
                // to the position recorded above.
                if (offsetInWindow != null) {
                    getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= offsetLeft;
                    offsetInWindow[1] -= offsetTop;
                }
                return super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                        offsetInWindow);
            } else if (offsetInWindow != null) {
                // With all four deltas zero, the caller's offset is reset to 0,0 before the
                // unchanged values fall through to the plain dispatch below.
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        // Reached when nested scrolling is off, when there is no parent, or when all deltas are
        // zero. The deltas are dispatched unmodified.
        return super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        boolean result = super.dispatchNestedFling(velocityX, velocityY, consumed);
        supportDispatchNestedFling(velocityX, velocityY, consumed);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // Only the parent sees the scaled dy. Because ceil rounds upward, with factor 0.5 a dy of
        // 7 becomes 4 but a dy of -7 becomes -3.
        boolean result = super.dispatchNestedPreScroll(dx,
                (int) Math.ceil(dy * delegate.getNestedScrollFactor()), consumed, offsetInWindow);
        // The delegate gets the unscaled dy, together with the consumed array the superclass call
        // has already filled in.
        supportDispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        boolean result = super.dispatchNestedPreFling(velocityX, velocityY);
        supportDispatchNestedPreFling(velocityX, velocityY);
        return result;
    }

}
