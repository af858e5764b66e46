/*
 * A FrameLayout that hides a toolbar child as content scrolls, forwarding the HidingScrollParent
 * contract to a helper from NestedScrollDelegateFactory. The platform ViewParent nested-scroll
 * callbacks are routed into the interface's Child and 2-suffixed methods, which all go to the same
 * delegate. Hide-on-scroll is switched on at construction and again on every configuration change,
 * using the child found under ViewIds.action_bar. The toolbar's title, subtitle and logo views are
 * read from Toolbar's private fields by reflection, looked up lazily, and used for reading text
 * and animating alpha.
 */
package com.bralatia.base.support.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import unnamed.AttributeIds;
import unnamed.ViewIds;
import unnamed.ViewCompatFactory;
import unnamed.NestedScrollDelegateFactory;
import unnamed.HidingScrollParent;
import unnamed.HideStateListener;
import unnamed.NestedScrollHelper;

/**
 * {@link FrameLayout} that implements {@link HidingScrollParent} and thus support hiding of the toolbar
 * on nested scroll with reliable status retrieval.
 *
 * @see FrameLayout
 * @see HidingScrollParent
 * @see NestedScrollDelegateFactory
 */
@SuppressWarnings({"WeakerAccess", "unused", "NullableProblems"})
public class ToolbarParentLayout extends FrameLayout implements HidingScrollParent {

    // A one-element attribute array holding AttributeIds.actionBarSize, in the form that
    // obtainStyledAttributes accepts.
    static final int[] ACTION_BAR_SIZE_ATTRS = {AttributeIds.actionBarSize};
    // Every HidingScrollParent call is forwarded to this delegate, except clampHideOffset and
    // getBottomOffset. It is created once, in initDelegate.
    private HidingScrollParent delegate;
    // Cached by findTitleViews. It stays null while the toolbar or its private field cannot be
    // found, so the accessors look it up again on every call.
    protected TextView titleTextView;
    protected TextView subtitleTextView;
    protected ImageView logoView;

    public ToolbarParentLayout(Context context) {
        super(context);

        // The delegate has to exist before enableHideOnContentScroll, which ends up calling into
        // it.
        initDelegate();

        // During construction the layout normally has no children yet, so the toolbar lookup
        // usually finds nothing and returns early. onConfigurationChanged repeats the call later.
        enableHideOnContentScroll(context);
    }

    public ToolbarParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDelegate();

        enableHideOnContentScroll(context);
    }

    public ToolbarParentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDelegate();

        enableHideOnContentScroll(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolbarParentLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        initDelegate();

        enableHideOnContentScroll(context);
    }

    //======================================================
    //======================================================
    //============= ViewGroup access

    public ViewGroup getView() {
        // Returns this same instance, typed as a ViewGroup.
        return this;
    }

    //======================================================
    //======================================================
    //============== HidingScrollParent Initialization

    protected void initDelegate() {
        if (delegate == null)
            delegate = NestedScrollDelegateFactory.createActionBarHidingHelper(this);
    }

    //======================================================
    //======================================================
    //============== HidingScrollParent Implementation

    @Override
    public void setVisibilityListener(HideStateListener hideStateListener) {
        delegate.setVisibilityListener(hideStateListener);
    }

    public ImageView getLogoView() {
        // Looked up lazily because the toolbar may not be a child yet, or may not have created its
        // logo view yet.
        if (logoView == null) findTitleViews();
        return logoView;
    }

    public TextView getTitleTextView() {
        if (titleTextView == null) findTitleViews();
        return titleTextView;
    }

    public TextView getSubtitleTextView() {
        if (subtitleTextView == null) findTitleViews();
        return subtitleTextView;
    }

    public CharSequence getTitle() {
        TextView titleTextView = getTitleTextView();
        // Yields null rather than throwing when no toolbar or title view is found.
        return titleTextView == null ? null : titleTextView.getText();
    }

    public CharSequence getSubtitle() {
        TextView subtitleTextView = getSubtitleTextView();
        return subtitleTextView == null ? null : subtitleTextView.getText();
    }

    /**
     * Set the alpha of the toolbar logo
     */
    public void setLogoAlpha(float alpha, boolean with_gravity) {
        if (logoView == null) findTitleViews();
        if (logoView != null) {
            // Running animations are cleared first, so the new animated alpha is not overridden by
            // one already in progress.
            ViewCompatFactory.impl.clearAnimations(logoView);
            ViewCompatFactory.impl.setAlphaAnimated(logoView, alpha, with_gravity);
        }
    }

    /**
     * Set the alpha of the toolbar title and subtitle
     */
    public void setTitleAlpha(float alpha, boolean with_gravity) {
        // Both views are looked up again if either one is missing. findTitleViews only assigns
        // fields whose value it can read, so a view that is already cached is kept unless it is
        // read again.
        if (titleTextView == null || subtitleTextView == null) findTitleViews();
        if (titleTextView != null) {
            ViewCompatFactory.impl.clearAnimations(titleTextView);
            ViewCompatFactory.impl.setAlphaAnimated(titleTextView, alpha, with_gravity);
        }
        if (subtitleTextView != null) {
            ViewCompatFactory.impl.clearAnimations(subtitleTextView);
            ViewCompatFactory.impl.setAlphaAnimated(subtitleTextView, alpha, with_gravity);
        }
    }

    /**
     * Set the {@link #setHideOnContentScrollEnabled(boolean)} and the gravity for parents absorber behavior.
     *
     * @param enabled Whether content should scroll off the top
     */
    @Override
    public void setSupportHideOnContentScrollEnabled(boolean enabled, int gravity) {
        delegate.setSupportHideOnContentScrollEnabled(enabled, gravity);
    }

    /**
     * Set the {@link #setHideOnContentScrollEnabled(boolean)} and the gravity for the given absorber.
     *
     * @param enabled Whether content should scroll off the top
     */
    @Override
    public void setSupportHideOnContentScrollEnabled(View absorberView, boolean enabled, int gravity) {
        // The bit 0x10 is always ORed into the gravity for a given absorber view. The no-view and
        // id-based overloads pass gravity unchanged.
        delegate.setSupportHideOnContentScrollEnabled(absorberView, enabled, gravity | 0x10);
    }

    /**
     * Set the {@link #setHideOnContentScrollEnabled(boolean)} and the gravity for the given absorber.
     *
     * @param enabled Whether content should scroll off the top
     */
    @Override
    public void setSupportHideOnContentScrollEnabled(@IdRes int absorberViewId, boolean enabled, int gravity) {
        // This overload takes an id instead of a view, so the absorber does not need to be
        // attached yet when it is called.
        delegate.setSupportHideOnContentScrollEnabled(absorberViewId, enabled, gravity);
    }

    @Override
    public int getSupportNestedScrollAxes() {
        return delegate.getSupportNestedScrollAxes();
    }

    @Override
    public boolean onStartNestedScrollChild(View child, View target, int nestedScrollAxes) {
        return delegate.onStartNestedScrollChild(child, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScrollAcceptedChild(View child, View target, int nestedScrollAxes) {
        delegate.onNestedScrollAcceptedChild(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScrollChild(View target) {
        delegate.onStopNestedScrollChild(target);
    }

    @Override
    public void onNestedScroll2(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        delegate.onNestedScroll2(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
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
    public void setHidingView(View view) {
        delegate.setHidingView(view);
    }

    @Override
    public View getNestedAbsorber() {
        return delegate.getNestedAbsorber();
    }

    @Override
    public int computeHideOffset(View absorber) {
        return delegate.computeHideOffset(absorber);
    }

    @Override
    public void setKeepHidingViewHidden(boolean keepHidden) {
        delegate.setKeepHidingViewHidden(keepHidden);
    }

    @Override
    public void setHidingViewVisibility(int visibility) {
        delegate.setHidingViewVisibility(visibility);
    }

    @Override
    public void onNestedPreScroll2(View target, int dx, int dy, int[] consumed) {
        delegate.onNestedPreScroll2(target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedFlingChild(View target, float velocityX, float velocityY, boolean consumed) {
        return delegate.onNestedFlingChild(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling2(View target, float velocityX, float velocityY) {
        return delegate.onNestedPreFling2(target, velocityX, velocityY);
    }

    @Override
    public void onFling(float totalOffset) {
        delegate.onFling(totalOffset);
    }

    @Override
    public boolean isHidingEnabled() {
        return delegate.isHidingEnabled();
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

    @Override
    public int getHideOffset() {
        return delegate.getHideOffset();
    }

    @Override
    public void setHideOffset(int offset) {
        delegate.setHideOffset(offset);
    }

    /**
     * Provide custom scroll handling for child views
     */
    @Override
    public int clampHideOffset(int dy) {
        // Hook for subclasses. Here the offset passes through unclamped.
        return dy;
    }

    @Override
    public int getBottomOffset(View child) {
        // The child argument is ignored. Example: a hide offset of 40 gives a bottom offset of
        // -40.
        return -getHideOffset();
    }

    //======================================================
    //======================================================
    //============== ViewParent nested scrolling

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        // These ViewParent callbacks go through the interface methods rather than the delegate
        // directly, so a subclass overriding the interface method also changes the platform path.
        onNestedScroll2(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAcceptedChild(child, target, axes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return onStartNestedScrollChild(child, target, nestedScrollAxes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScrollChild(target);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return onNestedFlingChild(target, velocityX, velocityY, consumed);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The FrameLayout default runs first and may write into consumed. The delegate then sees
        // that same array.
        super.onNestedPreScroll(target, dx, dy, consumed);
        onNestedPreScroll2(target, dx, dy, consumed);
    }

    //======================================================
    //======================================================
    //============== ToolbarParentLayout Public Interface

    public Toolbar getToolbar() {
        // A null hiding view gives null. A hiding view that is not a Toolbar makes this cast throw
        // ClassCastException.
        return (Toolbar) getHidingView();
    }

    public int getToolbarHeight() {
        // The hiding view must be laid out
        View hidingView = getHidingView();
        // Returns 0 when there is no hiding view, and also before it has been laid out, since
        // getHeight is 0 then.
        return hidingView == null ? 0 : hidingView.getHeight();
    }

    //======================================================
    //======================================================
    //============== FrameLayout Lifecycle

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pending work registered for this layout is cancelled before the delegate's own detach
        // handling runs.
        NestedScrollHelper.cancelPending(this);
        delegate.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The superclass call is skipped below Froyo. Hide-on-scroll is switched on again either
        // way, which replaces any earlier call that disabled it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            super.onConfigurationChanged(newConfig);
        enableHideOnContentScroll(getContext());
    }

    //======================================================
    //======================================================
    //============== Internal Helpers

    public void enableHideOnContentScroll(Context context) {
        // FIXME: Currently this overrides custom settings
        setHideOnContentScrollEnabled(true);
    }

    public void setHideOnContentScrollEnabled(boolean enabled) {
        // The toolbar must be a descendant with the ViewIds.action_bar id. Enabling with no such
        // view does nothing.
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.action_bar);
        if (enabled && toolbar == null)
            return;

        // Disabling still goes through even when toolbar is null. Gravity 16 already has the 0x10
        // bit, so the overload's OR leaves it at 16.
        setSupportHideOnContentScrollEnabled(toolbar, enabled, 16);
    }

    public int getActionBarHideOffset() {
        // Reads the same value as getHideOffset, straight from the delegate.
        return delegate.getHideOffset();
    }

    public void setActionBarHideOffset(int offset) {
        delegate.setHideOffset(offset);
    }

    /**
     * Finds the private views we need for retrieving/changing title, subtitle, and logo.
     * - {@link Toolbar#mTitleTextView}
     * - {@link Toolbar#mSubtitleTextView}
     * - {@link Toolbar#mLogoView}
     */
    void findTitleViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.action_bar);
        if (toolbar == null)
            return;
        // getDeclaredField only sees fields declared by that exact class, so the loop climbs from
        // a subclass up to the highest superclass that is still a Toolbar.
        Class<?> currentClass = toolbar.getClass();
        Field f;

        // Get the highest superclass
        while (currentClass.getSuperclass() != null && Toolbar.class.isAssignableFrom(currentClass.getSuperclass()))
            currentClass = currentClass.getSuperclass();

        // Each field sits in its own try block, so a missing or unreadable field leaves only that
        // view unset and does not stop the other lookups.
        try {
            //noinspection JavaReflectionMemberAccess
            f = currentClass.getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            Object o = f.get(toolbar);
            // The instanceof check also skips null values, so a view the Toolbar has not created
            // yet leaves the cache empty, and a later accessor call retries.
            if (o instanceof TextView)
                titleTextView = (TextView) o;
        } catch (Exception e) { /* Leave the view unset if the field can't be read */ }

        try {
            //noinspection JavaReflectionMemberAccess
            f = currentClass.getDeclaredField("mSubtitleTextView");
            f.setAccessible(true);
            Object o = f.get(toolbar);
            if (o instanceof TextView)
                subtitleTextView = (TextView) o;
        } catch (Exception e) { /* Leave the view unset if the field can't be read */ }

        try {
            //noinspection JavaReflectionMemberAccess
            f = currentClass.getDeclaredField("mLogoView");
            f.setAccessible(true);
            Object o = f.get(toolbar);
            if (o instanceof ImageView)
                logoView = (ImageView) o;
        } catch (Exception e) { /* Leave the view unset if the field can't be read */ }
    }
}
