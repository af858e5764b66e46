/*
 * Callbacks of a TwoWayAbsListView: changes in fling state with their velocity, and the visible
 * item range while scrolling.
 */
package unnamed;

import com.bralatia.diabetescoach.widgets.TwoWayAbsListView;

/**
 * Scroll listener of a {@link TwoWayAbsListView}.
 */
public interface ScrollListener {
	void onFlingChanged(TwoWayAbsListView view, int scrollState, float flingVelocity);

	void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
