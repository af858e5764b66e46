/*
 * Turns gestures on the details pane into actions on the grid fragment: a tap hides the pane, a
 * vertical drag slides and fades it, and a fast vertical fling hides or shows it.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class DetailsGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final DiaryGridFragment diaryGrid;

	public DetailsGestureListener(DiaryGridFragment diaryGrid) {
		this.diaryGrid = diaryGrid;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		diaryGrid.hideDetails();
		return true;
	}

	@Override
	public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2,
			float distanceX, float distanceY) {
		FrameLayout details = diaryGrid.detailsLayout;
		if (details == null)
			return false;
		details.clearAnimation();
		// The offset is the stored one minus this scroll step, floored at 0; e.g. offset 100 and
		// distanceY -30 give 130.
		float newOffset = Math.max(0, diaryGrid.dragStartOffset - distanceY);
		if (newOffset >= details.getHeight()) {
			newOffset = details.getHeight();
			details.setVisibility(View.GONE);
		}
		details.setTranslationY(newOffset);
		float visibleFraction = Math.min(1.0f, ((float)details.getHeight() - details.getTranslationY()) / (float)details.getHeight());
		// Full opacity while three quarters still show; height 400, offset 130 give 0.675, so
		// alpha 0.9.
		details.setAlpha(visibleFraction > 0.75f ? 1.0f : visibleFraction / 0.75f);
		diaryGrid.dragStartOffset = newOffset;
		diaryGrid.dragStartY = e2.getY();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Downward flings are positive; speeds within 100 pixels per second change nothing.
		if (velocityY > 100)
			diaryGrid.hideDetails();
		else if (velocityY < -100)
			diaryGrid.showDetails();
		return true;
	}
}
