/*
 * Declares what a nested-scroll helper must offer: parent-side callbacks (start, accept, scroll,
 * fling, stop), child-side dispatch calls, touch forwarding, and setup of an absorber view, a
 * hiding view, a maximum hide offset and a scroll factor. It also fixes integer codes for the
 * touch, non-touch and fling input types.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public interface NestedAbsorber {

    /**
     * The input-type codes come from the static methods below. They resolve to TYPE_TOUCH 0,
     * TYPE_NON_TOUCH 1 and TYPE_FLING 2.
     */
    @SuppressLint({"InlinedApi"})
    int TYPE_NON_TOUCH = beginTypeNonTouch();
    @SuppressLint({"InlinedApi"})
    int TYPE_FLING = beginTypeFling();

    /**
     * SDK_INT is read once, when the interface is initialised.
     */
    boolean isLollipop = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    @SuppressLint({"InlinedApi"}) int TYPE_TOUCH =beginTypeTouch();

    /**
     * Returns 0 on every API level, because the version check has no body.
     */
    static int beginTypeTouch() {
        if (isLollipop) {
        }
        return 0;
    }

    static int beginTypeNonTouch() {
        if (isLollipop) {
        }
        return 1;
    }

    static int beginTypeFling() {
        if (isLollipop) {
        }
        return 2;
    }

    void onStopNestedScroll(View child);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

    boolean dispatchNestedPreFling(float velocityX, float velocityY);

    boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed);

    boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow);

    boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow);

    boolean onTouchEventAt(MotionEvent e, int pointerIdx, boolean value);

    boolean onTouchEvent(MotionEvent e, boolean value);

    boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed);

    boolean onStartNestedScroll(View child, View target, int nestedScrollAxes);

    boolean startNestedScroll(int axes);

    void onNestedScrollAccepted(View child, View target, int nestedScrollAxes);

    void cancelNestedScroll();

    boolean isNestedScrollingEnabled();

    View getAbsorber();

    int getAbsorberId();

    View getActionBarHidingView();

    int getMaxHideOffset();

    float getNestedScrollFactor();

    int getSupportNestedScrollAxes();

    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

    /**
     * Takes both a primary id and a fallback id. getAbsorberId reports a single int.
     */
    void setAbsorberId(int id, int fallbackId);

    /**
     * This factor is read back through getNestedScrollFactor.
     */
    void setNestedScrollFactor(float factor);

    void setSupportNestedScrollingEnabled(boolean enabled);
}
