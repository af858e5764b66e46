/*
 * Moves the host's hiding view up by its full height: cancels pending animations, picks a clamped
 * target, then either sets the translation directly on older APIs or animates it while updating
 * the clip offset and calling dispatchPause.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;

class HideRunnable implements Runnable {
	final NestedScrollParentBase host;

	HideRunnable(NestedScrollParentBase host) {
		this.host = host;
	}

	@SuppressLint("NewApi") @Override
	public void run() {
		host.cancelPendingAnimations();
		if(host.canSnapToOffset() && host.hidingView != null) {
			final int offsetForView;
			if(host.isHidingEnabled()) {
				// The target starts at minus the view height, e.g. -56 for a 56px view, and goes
				// through clampHideOffset plus clampOffset when hiding is enabled.
				offsetForView = host.clampOffset(host.clampHideOffset(-host.hidingView.getHeight()));
			} else {
				offsetForView = host.clampHideOffset(-host.hidingView.getHeight());
			}
			// View.animate() only exists from HONEYCOMB_MR1, so older devices use the compat
			// helper and no animator is stored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				ViewCompatFactory.impl.setTranslationYAnimated(host.hidingView, offsetForView, false);
			} else {
				host.offsetAnimator = host.hidingView.animate().translationY(offsetForView).setListener(host.animatorListener);
				NestedScrollParentBase.setViewClipOffset(host.hidingView, offsetForView);
				host.dispatchPause();
			}
		}
	}
}
