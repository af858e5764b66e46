package unnamed;

import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Exposes the necessary controls to a {@link HidingScrollChild} view so it can tell its parent when it is being scrolled and when it stops.
 */
public interface HidingScrollParent {
	/**
	 * Shows the hiding view.
	 */
	void show();

	/**
	 * Starts flinging.
	 * @param velocityY The vertical velocity of the fling.
	 */
	void onFling(float velocityY);

	/**
	 * Attaches this HidingScrollParent to the provided activity.
	 * @param activity The activity that is containing this HidingScrollParent.
	 */
	void attachToActivity(AppCompatActivity activity);

	/**
	 * Responds to {@link HidingScrollChild#stopNestedScroll()}.
	 * @param target The scrolling child.
	 */
	void onStopNestedScrollChild(View target);

	/**
	 * Nested scroll callback for a {@link HidingScrollChild}.
	 * @param target
	 * @param dxConsumed
	 * @param dyConsumed
	 * @param dxUnconsumed
	 * @param dyUnconsumed
	 */
	void onNestedScroll2(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

	/**
	 * Nested pre-scroll callback for a {@link HidingScrollChild}.
	 * @param target
	 * @param dx
	 * @param dy
	 * @param consumed
	 */
	void onNestedPreScroll2(View target, int dx, int dy, int[] consumed);

	boolean onNestedPreFling2(View target, float velocityX, float velocityY);

	boolean onNestedFlingChild(final View target, final float velocityX, final float velocityY, final boolean consumed);

	boolean onStartNestedScrollChild(View child, View target, int nestedScrollAxes);

	void onNestedScrollAcceptedChild(View child, View target, int nestedScrollAxes);

	/**
	 * Call this method to receive callbacks for visibility changes.
	 * @param listener
	 */
	void setVisibilityListener(final HideStateListener listener);

	/**
	 * Called when the view is detached from its window.
	 */
	void onDetachedFromWindow();

	/**
	 * Gets the nested absorber.
	 * @return The dummy view to use as an absorber.
	 */
	View getNestedAbsorber();

	/**
	 * Sets the view to hide.
	 * @param view The view.
	 */
	void setHidingView(View view);

	/**
	 * Sets the visibility of the hiding view.
	 * @param visibility Any of {@link android.view.View} visibility constants.
	 */
	void setHidingViewVisibility(int visibility);

	/**
	 * Sets whether the hiding view is kept hidden.
	 * @param keepHidden True for hidden.
	 */
	void setKeepHidingViewHidden(boolean keepHidden);

	/**
	 * Sets whether the view containing the request view should hide on content scroll.
	 * @param absorberId The resource IdRes of the event absorber.
	 * @param supportHideOnContentScroll Enable hide on content scroll.
	 */
	void setSupportHideOnContentScrollEnabled(@IdRes int absorberId, boolean supportHideOnContentScroll, int hideBaseOffset);

	/**
	 * Sets whether the view containing the request view should hide on content scroll.
	 * @param absorber The event absorber.
	 * @param supportHideOnContentScroll Enable hide on content scroll.
	 */
	void setSupportHideOnContentScrollEnabled(View absorber, boolean supportHideOnContentScroll, int hideBaseOffset);

	/**
	 * Sets whether the view owning the {@link unnamed.HidingScrollChild nested scroll} should hide on content scroll.
	 * @param supportHideOnContentScroll Enable hide on content scroll.
	 * @param hideBaseOffset
	 */
	void setSupportHideOnContentScrollEnabled(boolean supportHideOnContentScroll, int hideBaseOffset);

	/**
	 * Gets whether hiding is enabled.
	 */
	boolean isHidingEnabled();

	/**
	 * Gets the hiding view.
	 * @return The view that is to be hidden.
	 */
	View getHidingView();

	/**
	 * Gets the hiding view height.
	 * @return The hiding view height.
	 */
	int getHidingViewHeight();

	/**
	 * Gets the current hide offset.
	 * @return Current hide offset.
	 */
	int getHideOffset();

	/**
	 * Gets the supported nested scroll axes.
	 * @return The supported nested scroll axes.
	 */
	int getSupportNestedScrollAxes();

	/**
	 * Gets the bottom offset.
	 * @param hidingView The hiding view to get the bottom offset from.
	 * @return The bottom offset.
	 */
	int getBottomOffset(View hidingView);

	/**
	 * Gets the top offset.
	 * @param content The content view.
	 * @return The top offset.
	 */
	int getTopOffset(View content);

	/**
	 * Computes the hide offset.
	 * @param content The content view.
	 * @return The hide offset.
	 */
	int computeHideOffset(View content);

	/**
	 * Gets the maximum hide offset.
	 * @return Maximum hide offset.
	 */
	int getMaxHideOffset();

	/**
	 * Clamps a hide offset and returns the adjusted value.
	 * @param offset The offset to clamp.
	 * @return The adjusted hide offset.
	 */
	int clampHideOffset(int offset);

	/**
	 * Gets the maximum hide offset including all children.
	 * @return Maximum hide offset including all children.
	 */
	int getMaxHideOffsetIncludingChildren();

	/**
	 * Sets the hide offset.
	 * @param offset Offset to set.
	 */
	void setHideOffset(int offset);
}
