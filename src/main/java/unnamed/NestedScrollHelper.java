/*
 * Routes nested-scroll callbacks for a parent view. A parent that is a HidingScrollParent gets
 * each callback forwarded to its own methods. Any other parent gets a NestedScrollState kept in a
 * view tag. That state adds up consumed vertical scroll into hideOffset and applies it as the
 * view's hide offset while scrolling. When scrolling stops it posts a show or hide after a delay,
 * and a fling runs one at once. The instance side only records the axes accepted for the parent it
 * wraps.
 */
package unnamed;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class NestedScrollHelper extends NestedScrollParentBase {

    /**
     * Set by onNestedScrollAcceptedChild and reported by getSupportNestedScrollAxes; it stays
     * SCROLL_AXIS_NONE until a nested scroll is accepted.
     */
    private int nestedScrollAxes = View.SCROLL_AXIS_NONE;

    public static final boolean HONEYCOMB_MR1_OR_LATER =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

    /**
     * Creates the state lazily and caches it in the view's tag, so each callback on the same view
     * shares one state. A tag holding any other object is replaced by a fresh state.
     */
    protected static NestedScrollState getNestedScrollState(View child) {
        Object state = child.getTag(ViewIds.tag_nested_scroll_data);
        if (state instanceof NestedScrollState) {
            return (NestedScrollState) state;
        }
        NestedScrollState nss = new NestedScrollState(child);
        child.setTag(ViewIds.tag_nested_scroll_data, nss);
        return nss;
    }

    public NestedScrollHelper(ViewGroup parent) {
        super(parent);
    }

    @Override
    public int getSupportNestedScrollAxes() {
        return nestedScrollAxes;
    }

    public static void onNestedScroll(ViewGroup parent, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (parent instanceof HidingScrollParent) {
            ((HidingScrollParent) parent).onNestedScroll2(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            return;
        }
        NestedScrollState response = getNestedScrollState(parent);
        // Adds up consumed scroll onto the offset seeded in onNestedScrollAccepted. For example,
        // an offset of 100 plus dyConsumed 30 gives 130, which is applied at once.
        response.hideOffset += dyConsumed;
        Log.i("SNestedScrollParent", parent.getClass().getSimpleName() + ".onSupportNestedScroll() " +
                "dyConsumed: " + dyConsumed + ", dyUnconsumed: " + dyUnconsumed +", new reference: " + response.hideOffset);
        clampOffsetForView(parent, response.hideOffset);
    }

    public static void onNestedPreScroll(ViewGroup parent, View target, int dx, int dy, int[] consumed) {
        if (parent instanceof HidingScrollParent) {
            ((HidingScrollParent) parent).onNestedPreScroll2(target, dx, dy, consumed);
        }
    }

    public static boolean onNestedFling(ViewGroup parent, View target, float velocityX, float velocityY, boolean consumed) {
        boolean returnValue;
        if (parent instanceof HidingScrollParent) {
            returnValue = ((HidingScrollParent) parent).onNestedFlingChild(target, velocityX, velocityY, consumed);
        }
        else {
            NestedScrollState response = getNestedScrollState(parent);

            // A fling acts only when the child already consumed it and hiddenByUser is set;
            // otherwise false lets normal fling handling go on.
            if (response.hiddenByUser && consumed) {
                if (response.isFlingOverflowing(velocityX,velocityY)) {
                    hideNow(parent);
                }
                else {
                    showNow(parent);
                }
                // Setting animating keeps onStopNestedScroll from posting a second, delayed show
                // or hide after the fling.
                response.animating = true;
                returnValue = true;
            }
            else {
                returnValue = false;
            }
        }

        return returnValue;
    }
    public static boolean onNestedPreFling(ViewGroup parent, View target, float velocityX, float velocityY) {
        if (parent instanceof HidingScrollParent) {
            return ((HidingScrollParent) parent).onNestedPreFling2(target, velocityX, velocityY);
        }
        return false;
    }



    public static boolean onStartNestedScroll(ViewGroup parent, View child, View target, int nestedScrollAxes) {
        if (parent instanceof HidingScrollParent) {
            return ((HidingScrollParent) parent).onStartNestedScrollChild(child, target, nestedScrollAxes);
        }
        // Non-hiding parents join only vertical scrolls, and only while visible with hiddenByUser
        // set.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0
                && parent.getVisibility() == View.VISIBLE
                && getNestedScrollState(parent).hiddenByUser;
    }


    public static void onNestedScrollAccepted(ViewGroup parent, View child, View target, int nestedScrollAxes) {
        if (parent instanceof HidingScrollParent) {
            ((HidingScrollParent) parent).onNestedScrollAcceptedChild(child, target, nestedScrollAxes);
            return;
        }
        NestedScrollState response = getNestedScrollState(parent);
        response.scrollAxes = nestedScrollAxes;
        // Re-seeding from the current hide offset keeps the running total in onNestedScroll in
        // step with where the view really is.
        response.hideOffset =  getViewHideOffset(parent);
        Log.i("SNestedScrollParent", parent.getClass().getSimpleName() + ".onSupportNestedScrollAccepted() " +
                "Content scroll reference: " + response.hideOffset);
        // Clears a show or hide posted by an earlier stop, so it can't fire in the middle of this
        // scroll.
        cancelPending(parent);

        if (response.systemUiCallback != null) {
            response.systemUiCallback.onStartHiding();
        }
    }

    public static void onStopNestedScroll(ViewGroup parent, View target) {
        if (parent instanceof HidingScrollParent) {
            ((HidingScrollParent) parent).onStopNestedScrollChild(target);
            return;
        }
        NestedScrollState response = getNestedScrollState(parent);
        if (response.hiddenByUser && !response.animating) {
            // With a height of 200, an offset of 150 posts a show, while 250 posts a hide.
            if (response.hideOffset <= parent.getHeight()) {
                scheduleShow(parent);
            }
            else {
                scheduleHide(parent);
            }
        }

        if (response.systemUiCallback != null) {
            response.systemUiCallback.onStopHiding();
        }
    }


    /**
     * Non-hiding parents first drop any posted show or hide and running animation, so the offset
     * set by hand is not overwritten by them.
     */
    public static void clampOffsetForView(View parent, int reference) {
        if (!(parent instanceof HidingScrollParent)) {
            cancelPending(parent);
        }
        setViewHideOffset(parent, reference);
    }

    /**
     * Removes both posted runnables and stops the stored animator. The schedule and run helpers
     * call this first, so at most one of show or hide is pending for a view.
     */
    public static void cancelPending(View parent) {
        NestedScrollState response = getNestedScrollState(parent);
        parent.removeCallbacks(response.showRunnable);
        parent.removeCallbacks(response.hideRunnable);
        ViewCompatFactory.impl.cancelAnimator(response.animator);
    }

    private static void scheduleShow(ViewGroup parent) {
        NestedScrollState response = getNestedScrollState(parent);
        cancelPending(parent);
        // The show runs 600 ms after the post unless cancelPending removes it first.
        parent.postDelayed(response.showRunnable, 600);
    }

    private static void scheduleHide(ViewGroup parent) {
        NestedScrollState response = getNestedScrollState(parent);
        cancelPending(parent);
        parent.postDelayed(response.hideRunnable, 600);
    }

    private static void showNow(ViewGroup parent) {
        NestedScrollState response = getNestedScrollState(parent);
        cancelPending(parent);
        // Runs on the calling thread right away instead of being posted.
        response.showRunnable.run();
    }

    private static void hideNow(ViewGroup parent) {
        NestedScrollState response = getNestedScrollState(parent);
        cancelPending(parent);
        response.hideRunnable.run();
    }


    @Override
    public void onNestedScrollAcceptedChild(View target, View self, int nestedScrollAxes) {
        // The axes are recorded before delegating so getSupportNestedScrollAxes already reports
        // them during the base handling.
        this.nestedScrollAxes = nestedScrollAxes;
        super.onNestedScrollAcceptedChild(target, self, nestedScrollAxes);
    }
}
