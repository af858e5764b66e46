/*
 * Forwards a list's scroll events to the EffectManager: stop when the list comes to rest, start
 * for the other states, change on every scroll update.
 */
package unnamed;

import android.widget.AbsListView;

/**
 * Tells the {@link EffectManager} when the list inside its view scrolls.
 */
class ChildScrollListener implements AbsListView.OnScrollListener {
	final EffectManager manager;

	ChildScrollListener(EffectManager manager) {
		this.manager = manager;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flinging both report a start, so one gesture can start twice.
		if (scrollState == SCROLL_STATE_IDLE)
			manager.onScrollStop(view);
		else
			manager.onScrollStart(view);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		manager.onScrollChanged();
	}
}
