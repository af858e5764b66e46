/*
 * Drives vertical nested scrolling for a wrapped ViewGroup that is either a SwipeTouchController
 * or a ScrollView, working both as a nested-scroll child that reports its deltas upward and as a
 * parent that takes unconsumed scroll from a nested child. onTouchEvent decides interception: it
 * records the down position, active pointer and velocity samples, and watches for a move past the
 * touch slop. onTouchEventAt then handles the gesture: moves become dispatchNestedPreScroll and
 * dispatchNestedScroll calls, and an up can become a fling. The dispatch methods scale vertical
 * deltas by nestedScrollFactor and send them to a HidingScrollParent directly, or to any other
 * ViewGroup parent through NestedScrollHelper. Pointer id, reference positions, the drag flag,
 * nestedOffsetY and one VelocityTracker are shared across these calls; the tracker is obtained on
 * down and recycled on up or cancel.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bralatia.base.widgets.MyViewPager;

/**
 * On the SwipeTouchController path scrollChild is also cast to ListView and NestedAbsorber, so
 * such a child must be all three types or those casts throw ClassCastException.
 */
public class NestedScrollHandler extends HidingScrollChild {

    /**
     * Starts false, so every dispatch method returns false until
     * setSupportNestedScrollingEnabled(true) is called.
     */
    private boolean nestedScrollingEnabled = false;
    /**
     * Total window shift of the child during the current gesture, reset to zero on each down; the
     * copied events fed to the velocity tracker are offset by it so samples sit in a frame that
     * does not move with the view.
     */
    private int nestedOffsetY = 0;
    /**
     * Reused out-array for window-position changes across dispatch calls, so moves allocate
     * nothing.
     */
    private final int[] offsetInWindow = new int[2];
    /**
     * Reused out-array that receives how much the parent consumed in a pre-scroll.
     */
    private final int[] consumedInWindow = new int[2];

    /**
     * Id of the pointer whose y drives scrolling; INVALID_POINTER_ID between gestures.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Reference y for the ScrollView path, measured from the last handled move.
     */
    private int lastMotionY = 0;
    /**
     * Drag state for the ScrollView path; onTouchEvent returns it as the intercept decision.
     */
    private boolean isBeingDragged = false;
    /**
     * Axes stored by onNestedScrollAccepted and returned by getSupportNestedScrollAxes; reset to
     * SCROLL_AXIS_NONE at the end of a ScrollView gesture.
     */
    private int nestedScrollAxes = View.SCROLL_AXIS_NONE;

    /**
     * Null between gestures; code that samples it checks for null first.
     */
    private VelocityTracker velocityTracker;
    /**
     * All three are zero when the child has no context, so any movement passes the slop and any
     * nonzero velocity passes the minimum.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    /**
     * Reference y on the SwipeTouchController path; drags are measured from it until lastTouchY
     * holds a real value.
     */
    private int touchY;
    /**
     * Integer.MIN_VALUE is a sentinel meaning no move has been handled since the down, which makes
     * handleDragMove measure from touchY and subtract slopOffset.
     */
    private int lastTouchY;
    /**
     * Touch slop removed once from the first drag delta so the content does not jump by the slop
     * distance; zero when no slop applies.
     */
    private int slopOffset;
    /**
     * Adapter position under the finger, or a child offset from the controller; negative values
     * make handleDragMove fall back to the middle child.
     */
    private int touchPosition;
    /**
     * Scratch array, allocated on first use, for dispatchNestedPreScroll callers that pass no
     * consumed array.
     */
    private int[] consumedTemp;

    public NestedScrollHandler(ViewGroup scrollChild) {
        super(scrollChild);

        // Without a context no ViewConfiguration can be read, so the thresholds fall back to zero.
        if (scrollChild.getContext() != null) {
            ViewConfiguration vc = ViewConfiguration.get(scrollChild.getContext());
            touchSlop = vc.getScaledTouchSlop();
            minFlingVelocity = vc.getScaledMinimumFlingVelocity();
            maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        } else {
            Log.w("SupportNestedScroller", "No context available");
            touchSlop = 0;
            minFlingVelocity = 0;
            maxFlingVelocity = 0;
        }
    }

    /**
     * Forwards a post-scroll step to the parent after scaling the consumed part and reserving part
     * of it for the absorber; returns true when any delta was forwarded, false when disabled,
     * parentless or all four deltas are zero.
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (!isNestedScrollingEnabled() || nestedScrollParent == null) {
            return false;
        }
        if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
            int startX = 0;
            int startY = 0;

            // The window position is captured before the parent acts so the shift it causes can be
            // reported afterwards.
            if (offsetInWindow != null) {
                scrollChild.getLocationInWindow(offsetInWindow);
                startX = offsetInWindow[0];
                startY = offsetInWindow[1];
            }

            // Only the consumed part is scaled, rounding up, and the difference moves into
            // unconsumed so the total stays the same; for dyConsumed 7 and factor 0.5 dy is 4 and
            // dyUnconsumed grows by 3, for -7 dy is -3 and dyUnconsumed falls by 4.
            int dy = (int) Math.ceil(dyConsumed * nestedScrollFactor);
            dyUnconsumed = dyUnconsumed + dyConsumed - dy;

            View absorberView = getAbsorber();
            View actionBarView = getActionBarHidingView();
            if (absorberView != null && actionBarView != null) {
                // Tab height only counts when the parent is a MyViewPager with a hiding view;
                // otherwise it is zero.
                View hidingView = nestedScrollParent instanceof MyViewPager ? ((MyViewPager) nestedScrollParent).getHidingView() : null;
                int tabsHeight = (hidingView == null ? 0 : hidingView.getHeight());
                int toolbarHeight = actionBarView.getHeight();
                // offsetY is the y that mapPoints returns for the absorber's origin relative to
                // scrollChild; negative means its top is above scrollChild's top.
                int offsetY = (int) KeyboardUtils.mapPoints(new float[]{0, 0}, absorberView, scrollChild)[1];
                // While the absorber is partly scrolled out, part of the scroll is handed on as unconsumed
                if (offsetY < 0 && absorberView.getHeight() + offsetY > toolbarHeight + tabsHeight) {
                    // dy is clamped to the room left above the toolbar and tabs and to how far the
                    // absorber is hidden; for height 300, offsetY -100, toolbar 56 and tabs 48 the
                    // room is 96, so dy 50 moves entirely into unconsumed, and a negative dy gives
                    // scrollTop 0.
                    int scrollTop = Math.max(0, Math.min(dy, absorberView.getHeight() + offsetY - toolbarHeight - tabsHeight));
                    scrollTop = Math.min(scrollTop, -offsetY);
                    dy -= scrollTop;
                    dyUnconsumed += scrollTop;
                }
            }
            // A HidingScrollParent gets its own callback, any other ViewGroup goes through
            // NestedScrollHelper; a parent that is neither receives no call, yet true is still
            // returned.
            if (nestedScrollParent instanceof HidingScrollParent) {
                ((HidingScrollParent) nestedScrollParent).onNestedScroll2(scrollChild, dxConsumed, dy, dxUnconsumed, dyUnconsumed);
            } else if (nestedScrollParent instanceof ViewGroup) {
                NestedScrollHelper.onNestedScroll((ViewGroup) nestedScrollParent, scrollChild, dxConsumed, dy, dxUnconsumed, dyUnconsumed);
            }
            // Afterwards offsetInWindow holds how far the child moved in the window while the
            // parent handled the scroll; callers shift their events by it.
            if (offsetInWindow != null) {
                scrollChild.getLocationInWindow(offsetInWindow);
                offsetInWindow[0] -= startX;
                offsetInWindow[1] -= startY;
            }
            return true;
        } else if (offsetInWindow != null) {
            // With nothing to forward the offset is reported as zero so callers do not read stale
            // values.
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }
        return false;
    }

    /**
     * Offers a scroll step to the parent before the child scrolls; returns true only when the
     * parent reported consuming something in either axis.
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (!isNestedScrollingEnabled() || nestedScrollParent == null) {
            return false;
        }
        if (dx != 0 || dy != 0) {
            int startX = 0;
            int startY = 0;
            if (offsetInWindow != null) {
                scrollChild.getLocationInWindow(offsetInWindow);
                startX = offsetInWindow[0];
                startY = offsetInWindow[1];
            }

            // A caller may pass null for consumed; the lazily made scratch array stands in so the
            // parent always has somewhere to write.
            if (consumed == null) {
                if (consumedTemp == null) {
                    consumedTemp = new int[2];
                }
                consumed = consumedTemp;
            }
            // Cleared first so the return value reflects only what this parent consumed.
            consumed[0] = 0;
            consumed[1] = 0;
            // The parent sees the scaled delta and reports consumption in scaled units; dy 9 with
            // factor 0.5 becomes 5.
            dy = (int) Math.ceil(dy * nestedScrollFactor);
            if (nestedScrollParent instanceof HidingScrollParent) {
                ((HidingScrollParent) nestedScrollParent).onNestedPreScroll2(scrollChild, dx, dy, consumed);
            } else if (nestedScrollParent instanceof ViewGroup) {
                NestedScrollHelper.onNestedPreScroll((ViewGroup) nestedScrollParent, scrollChild, dx, dy, consumed);
            }
            if (offsetInWindow != null) {
                scrollChild.getLocationInWindow(offsetInWindow);
                offsetInWindow[0] -= startX;
                offsetInWindow[1] -= startY;
            }
            return consumed[0] != 0 || consumed[1] != 0;
        } else if (offsetInWindow != null) {
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }
        return false;
    }

    /**
     * Routes a fling to the parent by type; false when disabled, parentless, or the parent is
     * neither a HidingScrollParent nor a ViewGroup.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        if (!isNestedScrollingEnabled() || nestedScrollParent == null) {
            return false;
        }
        if (nestedScrollParent instanceof HidingScrollParent) {
            return ((HidingScrollParent) nestedScrollParent).onNestedFlingChild(scrollChild, velocityX, velocityY, consumed);
        } else if (nestedScrollParent instanceof ViewGroup) {
            return NestedScrollHelper.onNestedFling((ViewGroup) nestedScrollParent, scrollChild, velocityX, velocityY, consumed);
        }
        return false;
    }

    /**
     * Gives the parent first claim on a fling, routed the same way as dispatchNestedFling.
     */
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (!isNestedScrollingEnabled() || nestedScrollParent == null) {
            return false;
        }
        if (nestedScrollParent instanceof HidingScrollParent) {
            return ((HidingScrollParent) nestedScrollParent).onNestedPreFling2(scrollChild, velocityX, velocityY);
        } else if (nestedScrollParent instanceof ViewGroup) {
            return NestedScrollHelper.onNestedPreFling((ViewGroup) nestedScrollParent, scrollChild, velocityX, velocityY);
        }
        return false;
    }

    /**
     * Accepts a nested scroll only when the vertical bit is set; SCROLL_AXIS_HORIZONTAL alone
     * gives false.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (View.SCROLL_AXIS_VERTICAL & axes) != 0;
    }

    /**
     * Axes are stored before the superclass is notified, so getSupportNestedScrollAxes reports
     * them from this point on.
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrollAxes = axes;
        super.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * As a parent, applies a nested child's leftover vertical scroll to scrollChild and passes
     * what remains upward; horizontal deltas are ignored.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        final ViewGroup scrollChild = this.scrollChild;
        if (scrollChild instanceof SwipeTouchController) {
            // The middle child serves as a marker; its top before and after canSwipe shows how
            // much the swipe moved the content.
            final View child = scrollChild.getChildAt(scrollChild.getChildCount() / 2);
            final int childTop0 = child == null ? 0 : child.getTop();
            // With no child, everything goes upward as unconsumed; when canSwipe returns false
            // nothing is passed on.
            if (child == null || ((SwipeTouchController) scrollChild).canSwipe(-dyUnconsumed, -dyUnconsumed)) {
                int dy1 = 0;
                if (child != null) {
                    // If the marker's top moved by 12 while dyUnconsumed was 30, 12 is reported as
                    // consumed and 18 as unconsumed.
                    dy1 = child.getTop() - childTop0;
                    dyUnconsumed -= dy1;
                }

                dispatchNestedScroll(0, dy1, 0, dyUnconsumed, null);
            }
        } else if (scrollChild instanceof ScrollView) {
            // The real scroll is measured from getScrollY rather than assumed; scrolling by 50
            // with 20 left reports 20 consumed and 30 unconsumed.
            final int oldScrollY = scrollChild.getScrollY();
            scrollChild.scrollBy(0, dyUnconsumed);
            final int myConsumed = scrollChild.getScrollY() - oldScrollY;
            final int myUnconsumed = dyUnconsumed - myConsumed;
            dispatchNestedScroll(0, myConsumed, 0, myUnconsumed, null);
        }
    }

    /**
     * A ListView flings itself when it can move in the fling's direction, otherwise hands the
     * fling to its parent; other children use the superclass behaviour.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        final ViewGroup scrollChild = this.scrollChild;
        if (scrollChild instanceof ListView) {
            ListView listView = (ListView) scrollChild;
            final int childCount = listView.getChildCount();
            // canScrollList and fling need API 21, hence the version check; the sign of velocityY
            // is the direction tested, and an empty list or an already consumed fling goes upward.
            if (!consumed && childCount > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    listView.canScrollList((int) velocityY) &&
                    Math.abs(velocityY) > minFlingVelocity) {
                listView.fling((int) velocityY);
                return true;
            }
            return dispatchNestedFling(velocityX, velocityY, consumed);
        } else {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
    }

    /**
     * Makes getSupportNestedScrollAxes report no axes until another onNestedScrollAccepted.
     */
    public void resetNestedScrollAxes() {
        nestedScrollAxes = View.SCROLL_AXIS_NONE;
    }

    /**
     * Disabling calls stopNestedScrollOnParent before clearing the flag; enabling only sets the
     * flag.
     */
    @Override
    public void setSupportNestedScrollingEnabled(boolean enabled) {
        if (enabled) {
            nestedScrollingEnabled = true;
        } else {
            stopNestedScrollOnParent();
            nestedScrollingEnabled = false;
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingEnabled;
    }

    /**
     * Decides whether to intercept the touch stream; never intercepts while scrollChild has no
     * window token.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent ev, boolean baseIntercept) {
        boolean intercept = false;
        final ViewGroup scrollChild = this.scrollChild;
        if (scrollChild.getWindowToken() == null) {
            return intercept;
        }
        if (scrollChild instanceof SwipeTouchController) {
            SwipeTouchController controller = (SwipeTouchController) scrollChild;
            // isAttachedToWindow exists only from API 19, so older versions rely on the
            // window-token check alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    !scrollChild.isAttachedToWindow()) {
                return intercept;
            }
            // When the base view already intercepts, this handler agrees without tracking the
            // event.
            if (baseIntercept) {
                intercept = true;
            } else {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE: {
                        // Only touch mode 0 looks for a drag start here; other modes leave move
                        // handling to onTouchEventAt.
                        switch (controller.getTouchMode()) {
                            case 0: {
                                // The pointer id recorded on down may be gone; the first pointer
                                // then takes over.
                                int pointerIndex = ev.findPointerIndex(this.activePointerId);
                                if (pointerIndex == -1) {
                                    // Fall back to the first pointer
                                    this.activePointerId = ev.getPointerId(0);
                                    pointerIndex = 0;
                                }

                                final int y = (int) ev.getY(pointerIndex);
                                ensureVelocityTracker();
                                velocityTracker.addMovement(ev);
                                // Intercepts once tryStartDrag finds the move has passed the slop.
                                if (tryStartDrag((int) ev.getX(pointerIndex), y, null)) {
                                    intercept = true;
                                }
                                break;
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_DOWN: {
                        final int mode = controller.getTouchMode();
                        switch (mode) {
                            // In modes 5 and 6 the gesture is taken at once with no slop to
                            // remove.
                            case 5:
                            case 6: {
                                intercept = true;
                                slopOffset = 0;
                                break;
                            }

                            default: {
                                final int y = (int) ev.getY();
                                activePointerId = ev.getPointerId(0);
                                int position = controller.getChildOffset(y);
                                // Mode 4 and negative positions leave the previous touchY and
                                // touchPosition in place; mode 4 also intercepts at once.
                                if (mode != 4 &&
                                        position >= 0) {
                                    touchY = y;
                                    touchPosition = position;
                                }
                                // Marks the next move as the first one after the down.
                                lastTouchY = Integer.MIN_VALUE;
                                resetVelocityTracker();
                                velocityTracker.addMovement(ev);
                                nestedOffsetY = 0;
                                // Vertical nested scroll starts on every down outside modes 5 and
                                // 6.
                                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                                if (mode == 4) {
                                    intercept = true;
                                }
                                break;
                            }
                        }
                        break;
                    }

                    // Up and cancel end tracking and the nested scroll.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        releaseVelocityTracker();
                        cancelNestedScroll();
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP: {
                        handlePointerUp(ev);
                        break;
                    }
                }
            }
        } else if (scrollChild instanceof ScrollView) {
            final int action = ev.getAction();
            // Once a drag is under way every move is intercepted without further checks.
            if (action == MotionEvent.ACTION_MOVE && isBeingDragged) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                final int scrollY = scrollChild.getScrollY();
                // A ScrollView at scrollY 0 that cannot scroll down has no scroll range, so
                // nothing is intercepted and axes are cleared.
                if (scrollY == 0 && !scrollChild.canScrollVertically(1)) {
                    resetNestedScrollAxes();
                    return false;
                }
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    final int activePointerId = this.activePointerId;
                    // An invalid id means the down was ignored, so its moves are too.
                    if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                        // If we don't have a valid id, the touch down wasn't on
                        // a reachable pointer; ignore the rest of the gesture
                    } else {
                        final int pointerIndex = ev.findPointerIndex(activePointerId);
                        if (pointerIndex == -1) {
                            Log.e("SupportNestedScroller", "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                            break;
                        }

                        // Note that y is read from the first pointer, while the index lookup only
                        // confirms the active pointer is present.
                        final int y = (int) ev.getY();
                        final int yDiff = Math.abs(y - lastMotionY);
                        // The drag starts past the slop only when the parent's nested axes lack
                        // the vertical bit.
                        if (yDiff > touchSlop &&
                                (getNestedScrollAxesOfParent() & View.SCROLL_AXIS_VERTICAL) == 0) {
                            isBeingDragged = true;
                            lastMotionY = y;

                            // The tracker may be null here if an earlier event released it.
                            ensureVelocityTracker();
                            velocityTracker.addMovement(ev);
                            nestedOffsetY = 0;
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_DOWN:
                    final int y = (int) ev.getY();
                    // A down outside the first child's scrolled bounds cannot start a drag.
                    if (!isTouchWithinContent((int) ev.getX(), y)) {
                        // Not inside the ScrollView content, so no drag starts
                        isBeingDragged = false;
                        break;
                    }

                    lastMotionY = y;
                    activePointerId = ev.getPointerId(0);

                    resetVelocityTracker();
                    velocityTracker.addMovement(ev);
                    // The drag begins at once only when the base view already intercepts.
                    isBeingDragged = baseIntercept;

                    startNestedScrollOnParent(View.SCROLL_AXIS_VERTICAL);

                    break;

                // Up and cancel clear drag, pointer, axes and tracker, and stop the parent's
                // nested scroll.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release the drag
                    isBeingDragged = false;
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    resetNestedScrollAxes();

                    releaseVelocityTracker();

                    stopNestedScrollOnParent();
                    break;

                // When the active pointer lifts, another becomes active and lastMotionY moves to
                // it.
                case MotionEvent.ACTION_POINTER_UP:
                    handlePointerUp(ev);
                    break;
            }
            // The ScrollView path intercepts exactly while a drag is in progress.
            intercept = isBeingDragged;
        }
        return intercept;
    }

    /**
     * Handles the gesture after interception; returns true when it consumed the event and false
     * when scrollChild is detached or of an unhandled type; an unhandled SwipeTouchController
     * event returns baseTouch.
     */
    @Override
    public boolean onTouchEventAt(MotionEvent ev, int scrollOffset, boolean baseTouch) {
        boolean baseCall = true;
        final ViewGroup scrollChild = this.scrollChild;
        if (scrollChild.getWindowToken() == null) {
            baseCall = false;
        } else if (scrollChild instanceof SwipeTouchController) {
            // Only an enabled SwipeTouchController whose base view is handling the touch is driven
            // here.
            if (baseTouch && scrollChild.isEnabled()) {
                SwipeTouchController controller = (SwipeTouchController) scrollChild;

                startNestedScrollOnParent(View.SCROLL_AXIS_VERTICAL);
                ensureVelocityTracker();
                // The copy, not ev, is shifted by nestedOffsetY and fed to the tracker, so the
                // caller's event is never changed; the copy is recycled at the end.
                MotionEvent ev1 = MotionEvent.obtain(ev);
                final int actionMasked = ev.getActionMasked();

                // A new gesture starts with no accumulated shift.
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    nestedOffsetY = 0;
                }
                ev1.offsetLocation(0, nestedOffsetY);

                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN: {
                        activePointerId = ev.getPointerId(0);
                        final int mode = controller.getTouchMode();
                        if (mode == 6) {
                            // Remember where the motion event started
                            touchY = (int) ev.getY();
                            // Equal touchY and lastTouchY make the first move measure from this
                            // down with no slop.
                            lastTouchY = touchY;
                            slopOffset = 0;
                            break;
                        }

                        final int touchX = (int) ev.getX();
                        final int touchY = (int) ev.getY();
                        // pointToPosition needs the ListView type.
                        int position = ((ListView) controller).pointToPosition(touchX, touchY);
                        // In mode 4 with no swipe under way, the controller's child offset
                        // replaces the list position and no slop is removed.
                        if (!controller.isSwiping() && mode == 4) {
                            slopOffset = 0;
                            position = controller.getChildOffset(touchY);
                        }
                        this.touchY = touchY;
                        touchPosition = position;
                        // Marks the next move as the first, so handleDragMove measures from
                        // touchY.
                        this.lastTouchY = Integer.MIN_VALUE;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // If the active pointer is gone, the first pointer takes over.
                        int pointerIndex = ev.findPointerIndex(activePointerId);
                        if (pointerIndex == -1) {
                            pointerIndex = 0;
                            activePointerId = ev.getPointerId(pointerIndex);
                        }
                        final int y = (int) ev.getY(pointerIndex);
                        switch (controller.getTouchMode()) {
                            // Modes 0 to 2 only try to start a drag; modes 3 and 5 already drag
                            // and follow the finger.
                            case 0:
                            case 1:
                            case 2:
                                if (tryStartDrag((int) ev.getX(pointerIndex), y, ev1)) {
                                }
                                break;

                            case 3:
                            case 5: {
                                final int x = (int) ev.getX(pointerIndex);
                                handleDragMove(x, y, ev1);
                                break;
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        switch (controller.getTouchMode()) {
                            case 3:
                            case 4: {
                                // Modes 3 and 4 end with a possible fling, but only when the list
                                // has children to measure.
                                int touchCount = scrollChild.getChildCount();
                                if (touchCount > 0) {

                                    View first = scrollChild.getChildAt(0), last = scrollChild.getChildAt(touchCount - 1);
                                    int firstTop = first.getTop();
                                    int lastBottom = last.getBottom();
                                    int paddingTop = ((ListView) scrollChild).getListPaddingTop();
                                    int contentBottom = scrollChild.getHeight() - ((ListView) scrollChild).getListPaddingBottom();
                                    int firstPos = ((ListView) scrollChild).getFirstVisiblePosition();

                                    // When this bounds test holds, no fling is dispatched.
                                    if (firstPos == 0 &&
                                            firstTop >= paddingTop
                                            && firstPos + touchCount < ((ListView) scrollChild).getCount() &&
                                            lastBottom <= scrollChild.getHeight() - contentBottom
                                            ) {

                                    } else {
                                        final VelocityTracker velocityTracker = this.velocityTracker;
                                        // Velocity is in pixels per second, capped at
                                        // maxFlingVelocity.
                                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                                        float veli = velocityTracker.getYVelocity(activePointerId);
                                        // The controller's scale shrinks or grows the raw
                                        // velocity; 2000 with scale 0.5 gives 1000.
                                        int initialVelocity1 = (int) (veli * controller.getVelocityScale());
                                        if ((Math.abs(initialVelocity1) > minFlingVelocity)) {
                                            // The sign is flipped before dispatch, and the parent
                                            // gets a plain fling only if it did not claim the
                                            // pre-fling.
                                            if (!dispatchNestedPreFling(0, -initialVelocity1)) {
                                                dispatchNestedFling(0, -initialVelocity1, false);
                                            }
                                        }
                                    }
                                }
                                // The tracker is recycled here, so the addMovement after the
                                // switch is skipped for this up.
                                activePointerId = MotionEvent.INVALID_POINTER_ID;
                                releaseVelocityTracker();

                                cancelNestedScroll();
                                break;
                            }
                        }
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                        // Modes 5 and 6 keep the tracker on cancel; other modes drop it.
                        switch (controller.getTouchMode()) {
                            case 5:
                            case 6: {
                                break;
                            }

                            default: {
                                releaseVelocityTracker();
                                break;
                            }
                        }
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        break;

                    // A second finger takes over: it becomes the active pointer and the reference
                    // for later moves.
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        int index = ev.getActionIndex();
                        int id = ev.getPointerId(index);
                        int x = (int) ev.getX(index);
                        int y = (int) ev.getY(index);
                        // No slop applies to the new pointer, and lastTouchY set to y makes the
                        // next move an increment from here.
                        slopOffset = 0;
                        activePointerId = id;
                        touchY = y;
                        final int position = ((ListView) scrollChild).pointToPosition(x, y);
                        if (position >= 0) {
                            touchPosition = position;
                        }
                        lastTouchY = y;
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP: {
                        handlePointerUp(ev);
                        final int y = touchY;
                        // The position under the kept touchY is looked up at x 0; a negative
                        // result keeps the old position.
                        final int position = ((ListView) scrollChild).pointToPosition(0, y);
                        if (position >= 0) {
                            touchPosition = position;
                        }
                        lastTouchY = y;
                        break;
                    }
                }
                // Samples the shifted copy; skipped when this event released the tracker.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev1);
                }
                ev1.recycle();
            } else {
                baseCall = baseTouch;
            }
        } else if (scrollChild instanceof ScrollView) {
            ensureVelocityTracker();
            MotionEvent ev1 = MotionEvent.obtain(ev);
            final int actionMasked = ev.getActionMasked();

            if (actionMasked == MotionEvent.ACTION_DOWN) {
                nestedOffsetY = 0;
            }
            ev1.offsetLocation(0, nestedOffsetY);

            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN: {
                    // Without baseTouch a down is refused, so the rest of that gesture is not
                    // handled here.
                    if (!baseTouch) {
                        return false;
                    }

                    // A down on this path starts dragging at once.
                    isBeingDragged = true;

                    final int y = (int) ev.getY();
                    lastMotionY = y;
                    activePointerId = ev.getPointerId(0);

                    startNestedScrollOnParent(View.SCROLL_AXIS_VERTICAL);
                    break;
                }

                // The new pointer becomes active and its y the reference.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int index = ev.getActionIndex();
                    final int y = (int) ev.getY(index);
                    lastMotionY = y;
                    activePointerId = ev.getPointerId(index);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final int activePointerIndex = ev.findPointerIndex(activePointerId);
                    if (activePointerIndex == -1) {
                        Log.e("SupportNestedScroller", "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                        break;
                    }

                    final int y = (int) ev.getY(activePointerIndex);
                    // Positive deltaY means the finger moved up.
                    int deltaY = lastMotionY - y;

                    // The parent gets first claim; its consumed part is removed from deltaY and
                    // the copy is shifted by the child's window movement.
                    if (dispatchNestedPreScroll(0, deltaY, consumedInWindow, offsetInWindow)) {
                        deltaY -= consumedInWindow[1];
                        ev1.offsetLocation(0, offsetInWindow[1]);
                        nestedOffsetY += offsetInWindow[1];
                    }

                    // Crossing the slop removes it once from the delta; deltaY 20 with slop 8
                    // leaves 12.
                    if (!isBeingDragged && Math.abs(deltaY) > touchSlop) {
                        isBeingDragged = true;
                        if (deltaY > 0) {
                            deltaY -= touchSlop;
                        } else {
                            deltaY += touchSlop;
                        }
                    }
                    if (isBeingDragged) {
                        // Scroll to follow the motion event
                        lastMotionY = y - offsetInWindow[1];

                        final int oldY = scrollChild.getScrollY();
                        final int range = scrollOffset;
                        // The consumed part is how far scrollY already is past scrollOffset, the
                        // rest of deltaY unconsumed; scrollY 120, scrollOffset 100 and deltaY 30
                        // report 20 consumed and 10 unconsumed.
                        final int scrollConsumed = oldY - range;
                        // A window shift from the parent moves lastMotionY too, so the next delta
                        // is not counted twice.
                        if (dispatchNestedScroll(0, scrollConsumed, 0, deltaY - scrollConsumed, offsetInWindow)) {
                            lastMotionY -= offsetInWindow[1];
                            ev1.offsetLocation(0, offsetInWindow[1]);
                            nestedOffsetY += offsetInWindow[1];
                        }
                    }
                    break;
                }

                // A fast enough release turns into nestedScrollBy with the negated velocity.
                case MotionEvent.ACTION_UP:
                    if (isBeingDragged) {
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                        // Only speeds above minFlingVelocity count; slower releases just end the
                        // drag.
                        if ((Math.abs(initialVelocity) > minFlingVelocity)) {
                            nestedScrollBy(-initialVelocity);
                        }
                        activePointerId = MotionEvent.INVALID_POINTER_ID;

                        stopDragging();
                    }
                    break;

                // Cancel ends a drag only when the ScrollView has content.
                case MotionEvent.ACTION_CANCEL:
                    if (isBeingDragged && scrollChild.getChildCount() > 0) {
                        activePointerId = MotionEvent.INVALID_POINTER_ID;

                        stopDragging();
                    }
                    break;

                // After handover, lastMotionY is read from whichever pointer is now active.
                case MotionEvent.ACTION_POINTER_UP:
                    handlePointerUp(ev);
                    final int index = ev.findPointerIndex(activePointerId);
                    lastMotionY = (int) ev.getY(index);
                    break;
            }

            if (velocityTracker != null) {
                velocityTracker.addMovement(ev1);
            }
            ev1.recycle();
            // Every event that reaches this point counts as handled.
            return true;
        } else {
            baseCall = false;
        }
        return baseCall;
    }

    /**
     * Starts a drag on the SwipeTouchController path when the move passes the slop or the child is
     * already scrolled, and the child's nested axes lack the vertical bit; returns whether it
     * started.
     */
    private boolean tryStartDrag(final int touchX, final int touchY, MotionEvent ev) {
        boolean startedTouch = false;
        NestedAbsorber touchLayout = (NestedAbsorber) scrollChild;
        final int yDiff = touchY - this.touchY;
        final int absYDiff = Math.abs(yDiff);
        // xStarted is true whenever scrollChild's scrollY is nonzero, and it skips the slop test.
        final boolean xStarted = scrollChild.getScrollY() != 0;
        if ((xStarted || absYDiff > touchSlop) &&
                (touchLayout.getSupportNestedScrollAxes() & View.SCROLL_AXIS_VERTICAL) == 0) {

            // The slop is remembered with the move's sign; from touchY 100 to 115 with slop 8,
            // slopOffset is 8 and the first drag step counts 7 pixels.
            slopOffset = xStarted ? 0 :
                    yDiff > 0 ? touchSlop : -touchSlop;
            handleDragMove(touchX, touchY, ev);
            startedTouch = true;
        }
        return startedTouch;
    }


    /**
     * Turns one move into a nested pre-scroll, a controller swipe and a nested scroll, then moves
     * the reference positions.
     */
    private void handleDragMove(final int touchX, final int touchY, MotionEvent ev1) {
        int deltaNestedY = 0;
        int dyConsumed = 0;
        int dyUnconsumed = 0;
        int yDiff = touchY - this.touchY;
        // Only the first move after a down has its slop removed.
        if (lastTouchY == Integer.MIN_VALUE) {
            yDiff -= slopOffset;
        }

        // Later moves use the step since lastTouchY; the first uses the whole distance from
        // touchY.
        int dy = lastTouchY != Integer.MIN_VALUE ? lastTouchY - touchY : -yDiff;
        // A parent consuming part of the step adds it back to yDiff; dyUnconsumed here holds the
        // negated window shift.
        if (dispatchNestedPreScroll(0, dy, consumedInWindow, offsetInWindow)) {
            yDiff += consumedInWindow[1];
            dyUnconsumed = -offsetInWindow[1];
            dyConsumed = consumedInWindow[1];
            if (ev1 != null) {
                ev1.offsetLocation(0, offsetInWindow[1]);
                nestedOffsetY += offsetInWindow[1];
            }
        }

        final SwipeTouchController controller = (SwipeTouchController) scrollChild;
        // dy2 is the finger step plus what the parent consumed, or yDiff on the first move.
        int dy2 = lastTouchY != Integer.MIN_VALUE ? dyConsumed + (touchY - lastTouchY) :
                yDiff;
        switch (controller.getTouchMode()) {
            // Mode 3 swipes a row and reports to the parent what the row did not follow.
            case 3: {
                if (touchY != lastTouchY) {
                    int pos;
                    // The row under the touch is found relative to the first visible position, or
                    // the middle child when no position is known.
                    if (this.touchPosition >= 0) {
                        pos = this.touchPosition - ((ListView) controller).getFirstVisiblePosition();
                    } else {
                        pos = scrollChild.getChildCount() / 2;
                    }
                    View view = scrollChild.getChildAt(pos);
                    int top = view != null ? view.getTop() : 0;
                    // No swipe is attempted for a zero step.
                    boolean swiping = dy2 != 0 ?
                            controller.canSwipe(yDiff, dy2) : false;
                    // The view is read again at the same index after canSwipe; newTop minus top is
                    // how far it moved.
                    view = scrollChild.getChildAt(pos);
                    if (view != null) {
                        final int newTop = view.getTop();
                        if (swiping) {
                            // dy is the part of the step the row did not follow; for dy2 10 and a
                            // row moving up 6, dy is -4 and -14 is passed as consumed.
                            dy = -dy2 - (newTop - top);
                            if (dispatchNestedScroll(0, dy - dy2, 0, dy, offsetInWindow)) {
                                deltaNestedY = -offsetInWindow[1];
                                if (ev1 != null) {
                                    ev1.offsetLocation(0, offsetInWindow[1]);
                                    nestedOffsetY += offsetInWindow[1];
                                }
                            }
                        }
                        // Both references move to the current finger position corrected by the
                        // window shifts, so the next step starts from here.
                        this.touchY = touchY + deltaNestedY + dyUnconsumed;
                    }
                    lastTouchY = touchY + deltaNestedY + dyUnconsumed;
                }
                break;
            }

            // Mode 5 reacts only when the step makes scrollY cross zero or move away from it.
            case 5:
                if (touchY != lastTouchY) {
                    // From scrollY 5 a step of 8 crosses zero and gives dy 3; from scrollY 0 a
                    // step of 4 gives dy 4; a zero step gives no swipe.
                    int parentScrollY = scrollChild.getScrollY();
                    final boolean swiping = parentScrollY - dy2 < 0 &&
                            parentScrollY >= 0 ||
                            parentScrollY - dy2 > 0 &&
                                    parentScrollY <= 0;
                    if (swiping) {
                        dy = dy2 + (-parentScrollY);
                    } else {
                        dy = 0;
                    }

                    if (dy != 0) {
                        if (!controller.canSwipe(dy, dy)) {
                        }
                        // After a swipe the position comes from getChildWidth and no slop applies.
                        int position = controller.getChildWidth(touchY);
                        slopOffset = 0;
                        this.touchY = touchY + dyUnconsumed;
                        touchPosition = position;
                    }

                    // lastTouchY moves even when no swipe happened, so each step counts once.
                    lastTouchY = touchY + dyUnconsumed;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hands tracking to another pointer when the active one lifts; lifting any other pointer
     * changes nothing.
     */
    private void handlePointerUp(MotionEvent ev) {
        // The lifted pointer's index is packed into the action bits.
        int pointerIndex = (ev.getAction() &
                MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // Only lastMotionY follows the new pointer; touchY is left for the caller to update.
            lastMotionY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            // Samples from the old pointer are dropped so its motion does not count in the next
            // fling.
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Ends the ScrollView drag and drops its velocity samples.
     */
    private void stopDragging() {
        isBeingDragged = false;
        releaseVelocityTracker();
    }

    /**
     * Only a request to disallow interception drops the velocity samples; allowing does nothing.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            releaseVelocityTracker();
        }
    }

    /**
     * Returns the axes from the last onNestedScrollAccepted, or SCROLL_AXIS_NONE after a reset.
     */
    @Override
    public int getSupportNestedScrollAxes() {
        return nestedScrollAxes;
    }

    /**
     * Used on down so each gesture starts with no old samples.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Keeps any existing samples; used where a gesture may already be tracking.
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Recycles and nulls the tracker, which is why later samplers check for null.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Tests the touch against the first child's bounds shifted by scrollY; with no children
     * nothing is inside. With child top 0, bottom 2000 and scrollY 500, y from -500 to 1499
     * passes.
     */
    private boolean isTouchWithinContent(int x, int y) {
        final ViewGroup scrollChild = this.scrollChild;
        if (scrollChild.getChildCount() <= 0) return false;

        final int scrollY = scrollChild.getScrollY();
        final View child = scrollChild.getChildAt(0);
        return y >= child.getTop() - scrollY && y < child.getBottom() - scrollY &&
                x >= child.getLeft() && x < child.getRight();
    }
}
