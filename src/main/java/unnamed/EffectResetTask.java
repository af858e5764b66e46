/*
 * Runnable that resets the manager's draw state to 0 and redraws the view. It then requests the
 * blurred bitmap for the next index and invalidates and relays out the view again.
 */
package unnamed;

import android.view.View;

class EffectResetTask implements Runnable
{
	final EffectManager owner;
	final View view;
	final int index;

	EffectResetTask(EffectManager owner, View view, int index) {
		this.owner = owner;
		this.view = view;
		this.index = index;
	}

	@Override
	public void run() {
		owner.drawState = 0;
		view.invalidate();
		owner.getBlurredBitmap(index + 1);
		view.invalidate();
		view.requestLayout();
	}
}
