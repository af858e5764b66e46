/*
 * Answers nested-scroll and touch calls for API 21 and later. Only three queries reach the
 * inherited scrollChild: whether to start, whether nested scrolling is enabled, and which axes are
 * supported. Every other callback does nothing, and every dispatch returns false or hands back its
 * input.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopNestedScrollHelper extends HidingScrollChild {
    LollipopNestedScrollHelper(ViewGroup absorber) {
        super(absorber);
    }

    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // The scrollChild's own onStartNestedScroll decides acceptance, given the same child,
        // target and axes.
        return this.scrollChild.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
    }

    public void onStopNestedScroll(View child) {
    }

    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    /**
     * The four dispatch methods report false without touching the consumed or offsetInWindow
     * arrays, so callers see nothing dispatched or consumed.
     */
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return false;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return false;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return false;
    }

    public void setSupportNestedScrollingEnabled(boolean enabled) {
    }

    public boolean isNestedScrollingEnabled() {
        return this.scrollChild.isNestedScrollingEnabled();
    }

    public int getSupportNestedScrollAxes() {
        return this.scrollChild.getNestedScrollAxes();
    }

    /**
     * The caller's result is passed through unchanged. For example, true in gives true out, so
     * this helper never changes whether a touch event counts as handled.
     */
    public boolean onTouchEvent(MotionEvent e, boolean value) {
        return value;
    }

    public boolean onTouchEventAt(MotionEvent e, int pointerIdx, boolean value) {
        return value;
    }

    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
