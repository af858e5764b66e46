package unnamed;

import android.view.View;

/**
 * Interface for swipe listener callbacks
 */
public interface SwipeOutListener {
    public void onSwipeCancelled(View swipedView);
    public void onSwipedOut(View swipedView, int direction);
}
