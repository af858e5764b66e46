/*
 * Passes touches on the details panel to a gesture detector and, when a drag ends, asks the grid
 * fragment to snap the panel closed or back open.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class DetailsTouchListener implements View.OnTouchListener {

	private final DiaryGridFragment diaryGrid;
	private final GestureDetector detector;
	private final FrameLayout details;

	public DetailsTouchListener(DiaryGridFragment diaryGrid,
			GestureDetector detector, FrameLayout details) {
		this.diaryGrid = diaryGrid;
		this.detector = detector;
		this.details = details;
	}

	@Override
	public boolean onTouch(View v, @NonNull MotionEvent event) {
		boolean consumed = detector.onTouchEvent(event);
		// Acts only on release, with detailsAnimState at 0 and a drag start recorded above zero.
		if (diaryGrid.detailsAnimState == 0 && event.getAction() == MotionEvent.ACTION_UP && diaryGrid.dragStartY > 0) {
			float dragY = event.getY() - diaryGrid.dragStartY;
			// Clamped at 0, so dragging above the start point cannot give a negative offset.
			float offset = Math.max(0, diaryGrid.dragStartOffset + dragY);
			// For a 300-pixel panel, an offset over 99 hides it, as does any downward move over 10
			// pixels; anything else shows it again.
			if (offset > 0.33f * (float)details.getHeight() || dragY > 10)
				diaryGrid.hideDetails();
			else
				diaryGrid.showDetails();
		}
		// Returns only the detector's result, so the snap decision alone never marks the event
		// consumed.
		return consumed;
	}
}
