/*
 * Shows the grid fragment's header icons when a fling is reported in scroll state 1 with negative
 * velocity. Plain scroll updates are ignored.
 */
package unnamed;

import com.bralatia.diabetescoach.widgets.TwoWayAbsListView;

class GridScrollListener implements ScrollListener {

	private final DiaryGridFragment diaryGrid;

	public GridScrollListener(DiaryGridFragment diaryGrid) {
		this.diaryGrid = diaryGrid;
	}

	@Override
	public void onFlingChanged(TwoWayAbsListView view, int scrollState,
			float flingVelocity) {
		// A zero or positive velocity leaves the icons as they are.
		if (scrollState == 1 && flingVelocity < 0)
			diaryGrid.showHeaderIcons();
	}

	@Override
	public void onScroll(TwoWayAbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing to do here
	}

}
