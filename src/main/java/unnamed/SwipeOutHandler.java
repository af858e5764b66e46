package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.bralatia.base.support.drawables.RippleDrawableCompat;

/**
 * Directions: 0 = left, 1 = right, 2 = up, 3 = down.
 * Swipe states: -1 = swiped out, 0 = visible.
 */
public class SwipeOutHandler implements View.OnTouchListener {
    private final SwipeOutListener listener;
    private final View swipeView;
    private final View parentView;
    private final int direction;
    private final int touchSlop;
    private final int maxFlingVelocity;
    private final int minFlingVelocity;

    private boolean swiping;
    private boolean swipeStarted;
    private boolean cancelDispatched;

    private int initialPosition;
    private float startTranslation;
    private float minSwipeDistance;

    private MotionEvent cancelEvent;
    private VelocityTracker velocityTracker;

    /**
     * Creates a swipe handler for the specified view
     *
     * @param swipeView View to swipe
     * @param listener Listener
     * @param parentView Parent view
     * @param layoutDirection Allowed swipe direction
     */
    public static SwipeOutHandler create(Context context, View swipeView, SwipeOutListener listener, View parentView, int layoutDirection) {
        if (parentView != null) { // Runs once the parent view has been laid out
            parentView.post(new SwipeOutRunnable(parentView, swipeView));
        }

        SwipeOutHandler handler = new SwipeOutHandler(listener, swipeView, parentView, layoutDirection);

        // Add our own touch listener
        TouchListenerHub the = new TouchListenerHub(swipeView);
        the.addListener("Swipe out", handler);

        return handler;
    }

    /**
     * Shows a swiped out view again.
     */
    public static void showSwipedOutView2(View swipedView, View container) {
        // The direction tag is written by the constructor; a view never passed to a handler has
        // none and is left unchanged.
        Object tag = swipedView.getTag(ViewIds.tag_swipe_out_direction);
        if (!(tag instanceof Integer)) {
            Log.e("SwipeOutHandler", "showSwipedOutView() Not attached to a SwipeOutHandler");
            return;
        }

        int direction = (Integer) tag;
        swipedView.setVisibility(View.VISIBLE);
        // Below API 12 only visibility is restored; translation and alpha are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (direction == 0 || direction == 1) { // Horizontal swipe
                swipedView.animate().alpha(1).translationX(0).setDuration(300);
            } else {
                swipedView.animate().alpha(1).translationY(0).setDuration(300);
            }
        }

        // The state is set to visible even before the animation ends, so isShowing is true at
        // once.
        swipedView.setTag(ViewIds.tag_swipe_out_state, 0);
        KeyboardUtils.onSwipeViewShown(container, swipedView, getSwipeDirection(swipedView, container));
    }

    /**
     * @return True if the view is shown, false if it is null or swiped out
     */
    public static boolean isShowing(View view) {
        return view != null && getSwipeState(view) == 0;
    }

    /**
     * @return Swipe state of the view
     */
    public static int getSwipeState(View view) {
        // Without a stored state, a visible view with alpha below 0.1 counts as swiped out. The
        // derived value is cached in the tag, so later calls stop looking at the view.
        Object tag = view.getTag(ViewIds.tag_swipe_out_state);
        int swipeState;
        if (tag instanceof Integer) {
            swipeState = (Integer) tag;
        } else { // The state is unknown, derive it from the view
            if (view.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (view.getAlpha() < 0.1f) {
                        swipeState = -1;
                    } else {
                        swipeState = 0;
                    }
                } else {
                    swipeState = 0;
                }
            } else {
                swipeState = -1;
            }

            view.setTag(ViewIds.tag_swipe_out_state, swipeState);
        }

        return swipeState;
    }

    /**
     *
     * @param view View that will moved
     * @param parent Parent of the view
     * @return 2 if the view is closer to the top of the parent view, 3 otherwise. Returns 3 if no parent was
     * specified.
     */
    protected static int getSwipeDirection(View view, View parent) {
        // Compares the view's vertical centre with the parent's midpoint. With a parent height of
        // 1000, top 200 and height 200, the centre is 300 < 500, so the result is 2.
        int position = view.getTop() + (view.getHeight() >> 1);
        return parent != null && (float) position < parent.getHeight() >> 1
                ? 2
                : 3;
    }


    /**
     * Creates a swipe handler for the specified view.
     *
     *
     * @param listener Optional listener, can be null
     * @param swipeView View to swipe out
     * @param parentView Parent view
     * @param direction One of 0 (left), 1 (right), 2 (up) or 3 (down), the only direction allowed
     */
    public SwipeOutHandler(SwipeOutListener listener, View swipeView, View parentView, int direction) {
        this.listener = listener;
        this.swipeView = swipeView;
        this.parentView = parentView;
        this.direction = direction;
        // The direction is kept on the view so the static showSwipedOutView2 can animate back
        // along the same axis.
        this.swipeView.setTag(ViewIds.tag_swipe_out_direction, direction);

        ViewConfiguration config = ViewConfiguration.get(swipeView.getContext());
        touchSlop = config.getScaledTouchSlop();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        minSwipeDistance = swipeView.getResources().getDimensionPixelSize(DimenResourceIds.min_swipe_out_distance);

        swipeView.setTag(ViewIds.tag_swipe_out_swiping, false);
        RippleDrawableCompat.setRippleVisible(swipeView, true);

        swiping = false;
        swipeStarted = false;
        cancelDispatched = false;
        initialPosition = Integer.MAX_VALUE; // = MAX_VALUE indicates that the user has not yet moved the finger
        startTranslation = Float.NaN;
        cancelEvent = null;
    }

    public boolean isHorizontalSwipe() {
        return direction == 0 || direction == 1;
    }

    public boolean isNegativeSwipe() {
        return direction == 0 || direction == 2;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Create or re-use the velocity tracker
        VelocityTracker velocityTracker = this.velocityTracker != null
                ? this.velocityTracker
                : (this.velocityTracker = VelocityTracker.obtain());
        // Every event, including the final UP, is added before dispatch, so the velocity read in
        // onActionUp includes the last movement.
        velocityTracker.addMovement(event);

        final boolean result;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:   result = onActionDown(v, event); break;
            case MotionEvent.ACTION_MOVE:   result = onActionMove(v, event); break;
            case MotionEvent.ACTION_UP:     result = onActionUp(v, event); break;
            case MotionEvent.ACTION_CANCEL: result = onActionCancel(v, event); break;
            default: result = false;
        }

        return result;
    }

    protected boolean onActionDown(View view, MotionEvent event) {
        swiping = true;

        KeyboardUtils.setSwipeActive(view, true);

        view.setTag(ViewIds.tag_swipe_out_swiping, true); // Flag view as being swiped
        // Returning false lets the DOWN reach other handling, such as clicks, until a swipe really
        // starts.
        return false;
    }

    @SuppressLint("NewApi")
    protected boolean onActionMove(View view, MotionEvent event) {
        boolean result = false;
        if (swiping) {
            final boolean horizontal = isHorizontalSwipe();

            // Compute the distance
            final float maxTranslation = getCompletelySwipedOutTranslation2(view, horizontal);
            final boolean animate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
            // The first MOVE only records the start point; the view does not move until a later
            // event.
            if (initialPosition == Integer.MAX_VALUE) {
                // First move of the gesture: remember the start position and translation
                initialPosition = (int) (horizontal ? event.getX() : event.getY());
                startTranslation = animate ? getTranslation(view, horizontal) : 0;
            } else { // Compute the step for the swipe
                // Offset of the translation since the gesture started
                float delta = Float.isNaN(startTranslation)
                        ? 0
                        : animate
                            ? getTranslation(view, horizontal) - startTranslation
                            : 0;

                // Compute the step
                int position = (int) (horizontal ? event.getX() : event.getY());
                int currentStep = position - initialPosition + (int) delta;

                final boolean dragLeftOrUp = isNegativeSwipe();
                // The slop gates only the start; once started, every move updates the view.
                if (swipeStarted || (dragLeftOrUp ? currentStep < -touchSlop : currentStep > touchSlop)) {
                    if (!swipeStarted) {
                        RippleDrawableCompat.setRippleVisible(view, false);
                    }

                    swipeStarted = true;

                    // Substract/add the touch slop based on the direction
                    currentStep += dragLeftOrUp ? touchSlop : -touchSlop;

                    if (dragLeftOrUp ? currentStep > maxTranslation : currentStep < maxTranslation) {
                        if (animate) {
                            // Past 70% of the swiped-out translation, the drag stops following the
                            // finger and the swipe is finished with an animation.
                            if (dragLeftOrUp ? currentStep > 0.7f * maxTranslation : currentStep < 0.7f * maxTranslation) {
                                view.setVisibility(View.VISIBLE);

                                // Clamp the translation
                                float t = dragLeftOrUp ? Math.min(0, currentStep) : Math.max(0, currentStep);

                                if (horizontal) {
                                    view.setTranslationX(t);
                                } else {
                                    view.setTranslationY(t);
                                }

                                // t and maxTranslation share a sign, so alpha goes from 1 down to
                                // about 0.3 here. t=-60 and max=-200 give 0.7.
                                view.setAlpha(1 - t / maxTranslation);
                            } else { // Swiped far enough, finish the swipe
                                animateSwipeOut(view, getVelocity2(horizontal));
                                setSwipeState(view, -1);
                                if (listener != null) {
                                    listener.onSwipedOut(view, direction);
                                }
                            }
                        }
                    } else { // Completely swiped out
                        // Reached only when the step passes maxTranslation; below API 11 this is
                        // the only path that hides the view during a move.
                        view.setVisibility(View.GONE);
                        setSwipeState(view, -1);
                        if (listener != null) {
                            listener.onSwipedOut(view, direction);
                        }
                    }

                    if (!cancelDispatched) { // Switch to swipe mode by sending a CANCEL event
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // Stored before dispatching, because the dispatch can re-enter this
                        // listener and onActionCancel identifies its own event by reference.
                        cancelEvent = cancel;
                        view.dispatchTouchEvent(cancel);

                        cancelDispatched = true;
                    }

                    result = true;
                }
            }
        }

        return result;
    }

    protected boolean onActionUp(View view, MotionEvent event) {
        boolean result = false;
        if (swipeStarted && swiping) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                boolean horizontal = isHorizontalSwipe();
                boolean dragLeftOrUp = isNegativeSwipe();
                float maxTranslation = getCompletelySwipedOutTranslation2(view, horizontal);
                float velocity = getVelocity2(horizontal);
                // A fling counts only when it is at least the minimum fling velocity in the
                // allowed direction.
                boolean doAnimate = dragLeftOrUp ? velocity <= -minFlingVelocity : velocity >= minFlingVelocity;
                if (!doAnimate) {
                    float progress = getSwipeProgress(view, horizontal, maxTranslation);   // Swipe out if the view has been moved past the threshold

                    // Without a fling, the view must be at least 60% of the way out to finish;
                    // otherwise it springs back.
                    if (progress >= 0.6f) {
                        doAnimate = true;
                    }
                }

                if (doAnimate) {
                    animateSwipeOut(view, velocity);
                } else {
                    animateSwipeBack(view);
                }

                setSwipeState(view, doAnimate ? -1 : 0);
                if (listener != null) {
                    if (doAnimate) {
                        listener.onSwipedOut(view, direction);
                    } else {
                        listener.onSwipeCancelled(view);
                    }
                }
            } else {
                // Without property animation, the outcome is whatever visibility the MOVE handling
                // left.
                if (view.getVisibility() == View.VISIBLE) {
                    setSwipeState(view, 0);
                    if (listener != null) {
                        listener.onSwipeCancelled(view);
                    }
                } else {
                    setSwipeState(view, -1);
                    if (listener != null) {
                        listener.onSwipedOut(view, direction);
                    }
                }
            }

            result = true;
        } else { // Swipe wasn't really started
            // A tap or a move within the slop: state is cleared and no listener is called.
            resetState(view);
        }

        return result;
    }

    protected boolean onActionCancel(View view, MotionEvent event) {
        boolean result = false;
        if (swiping) {
            // The CANCEL sent to switch into swipe mode is ignored so the gesture keeps going.
            if (event == cancelEvent) { // Event automatically sent by the swipe logic
                cancelEvent = null;
            } else if (!swipeStarted) {
                resetState(view);
            } else {
                animateSwipeBack(view);
                setSwipeState(view, 0); // This will do the cleanup
                if (listener != null) {
                    listener.onSwipeCancelled(view);
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * @return Current velocity of the finger on the space. Will be negative if the user is dragging left
     */
    protected float getVelocity2(boolean horizontal) {
        if (velocityTracker == null) {
            return 0;
        } else {
            // Units of 1000 give pixels per second, capped at the system maximum fling velocity.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            return horizontal ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
        }
    }

    /**
     * @return Translation of the swiped view. Will be negative if the user is dragging left
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static float getTranslation(View swipedView, boolean horizontal) {
        return horizontal ? swipedView.getTranslationX() : swipedView.getTranslationY();
    }

    /**
     * @return Ratio between the current translation and the translation at which the view is completely swiped out
     */
    protected float getSwipeProgress(View swipedView, boolean horizontal, float maxTranslation) {
        // Positive while the view moves in the allowed direction, because both values share a
        // sign.
        return getTranslation(swipedView, horizontal) / maxTranslation;
    }

    /**
     * @return Translation value at which a view is completely swiped out: negative for left and up swipes, positive
     * for right and down swipes, and never closer to 0 than the minimum swipe distance.
     *
     * @see android.view.ViewPropertyAnimator#translationX(float)
     */
    protected float getCompletelySwipedOutTranslation2(View swipedView, boolean horizontal) {
        // Before the first MOVE, the start offset is 0. For a left swipe starting at x=300 with a
        // minimum distance of 100, the result is -300. For a right swipe in a width of 1080, it is
        // 1080 - 300 = 780.
        int position = initialPosition == Integer.MAX_VALUE ? 0 : initialPosition;
        float max;
        switch (direction) {
            case 0: max = Math.min(-position, -minSwipeDistance); break;
            case 1: max = Math.max(KeyboardUtils.getSwipeOutWidth(swipedView) - position, minSwipeDistance); break;
            case 2: max = Math.min(-position, -minSwipeDistance); break;
            case 3: max = Math.max(KeyboardUtils.getSwipeOutHeight(swipedView) - position, minSwipeDistance); break;
            default:
                Log.e("SwipeOutHandler", "getCompletelySwipedOutTranslation() Unexpected direction value: " + direction);
                max = 0;
                break;
        }

        return max;
    }

    /**
     * Continues the swipe gesture, animating the view as is if the user had flinged it.
     * @param view View being swiped out
     * @param velocity Average velocity of the fling
     */
    private void animateSwipeOut(View view, float velocity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            boolean horizontal = isHorizontalSwipe();
            float maxTranslation = getCompletelySwipedOutTranslation2(view, horizontal);
            float currentTranslation = getTranslation(view, horizontal);
            float distance = Math.max(0, maxTranslation - currentTranslation);
            ViewPropertyAnimator animate = view.animate().alpha(0);
            if (horizontal) {
                animate.translationX(maxTranslation);
            } else {
                animate.translationY(maxTranslation);
            }

            velocity = Math.abs(velocity);
            // For a right swipe with max 780 and current 390, a slow release gives 300*0.5=150,
            // raised to 200 ms. At 1200 px/s, 300*390/(780*4)=37.5, raised to 150 ms.
            animate.setInterpolator(velocity < minFlingVelocity ? new AccelerateDecelerateInterpolator() : new DecelerateInterpolator()) // Use the velocity to calculate the interpolator that best represents the current swipe velocity
                    .setDuration(velocity < minFlingVelocity
                            ? Math.max(200L, Math.min(800L, (long) (300 * distance / maxTranslation)))
                            : Math.max(150L, Math.min(800L, (long) (300 * distance / (maxTranslation * Math.max(1, velocity / 300.f))))));  // Duration between 150 and 800 ms
        } else {
            // Below API 12 the view is hidden at once, with no animation.
            view.setVisibility(View.GONE);
        }
    }

    private void animateSwipeBack(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (isHorizontalSwipe()) {
                view.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(300);
            } else {
                view.animate()
                        .translationY(0)
                        .alpha(1)
                        .setDuration(300);
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the current swipe state of the view. Resets the swipe state and notifies the parent
     * view on the swipe status.
     *
     * @param view     View being swiped out
     * @param newState -1 (swiped out) or 0 (visible)
     */
    private void setSwipeState(View view, int newState) {
        // The state tag goes on swipeView before the reset and notifications, so anything reading
        // it during them sees the new state.
        swipeView.setTag(ViewIds.tag_swipe_out_state, newState);
        resetState(view);
        if (newState == 0) {
            KeyboardUtils.onSwipeViewShown(parentView, swipeView, getSwipeDirection(view, parentView));
        } else {
            KeyboardUtils.onSwipeViewHidden(parentView, getSwipeDirection(view, parentView));
        }
    }

    private void resetState(View view) {
        KeyboardUtils.setSwipeActive(view, false);
        view.setTag(ViewIds.tag_swipe_out_swiping, false); // Flag view as no longer being swiped
        RippleDrawableCompat.setRippleVisible(view, true);
        swiping = false;
        swipeStarted = false;
        cancelDispatched = false;
        // Restores the first-move sentinels so the next gesture records a fresh start point and
        // translation.
        initialPosition = Integer.MAX_VALUE;
        startTranslation = Float.NaN;
        cancelEvent = null;

        if (velocityTracker != null) {
            velocityTracker.clear();
        }
    }
}
