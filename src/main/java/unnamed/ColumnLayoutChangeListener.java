/*
 * Waits for the first layout of the column container, then lets the CardColumnManager recompute
 * the column weights once.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Updates the column weights once the column container was laid out.
 */
class ColumnLayoutChangeListener implements View.OnLayoutChangeListener {
	final CardColumnManager manager;
	final ViewGroup columnContainer;

	ColumnLayoutChangeListener(CardColumnManager manager, ViewGroup columnContainer) {
		this.manager = manager;
		this.columnContainer = columnContainer;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Removing itself first makes this a one-shot, so later layouts don't recompute the
		// weights.
		columnContainer.removeOnLayoutChangeListener(this);
		manager.updateWeights();
	}
}
