/*
 * Deferred task that, when run, passes both stored views and the swipe direction computed from
 * them to KeyboardUtils.onSwipeViewShown.
 */
package unnamed;

import android.view.View;

final class SwipeOutRunnable implements Runnable {
    final View containerView;
    final View swipeView;

    SwipeOutRunnable(View containerView, View swipeView) {
        this.containerView = containerView;
        this.swipeView = swipeView;
    }

    @Override
    public void run() {
        // getSwipeDirection takes swipeView first and containerView second, the reverse of the
        // constructor's order.
        KeyboardUtils.onSwipeViewShown(containerView, swipeView, SwipeOutHandler.getSwipeDirection(swipeView, containerView));
    }
}
