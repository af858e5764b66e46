/*
 * Counterpart of HideRunnable that brings the hiding view back toward offset 0, and does nothing
 * at all while bit 0x20 of hideFlags is set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;

class ShowRunnable implements Runnable {
	final NestedScrollParentBase host;

	ShowRunnable(NestedScrollParentBase host) {
		this.host = host;
	}

	@SuppressLint("NewApi") @Override public void run() {
		// The masked value equals 32 exactly when bit 0x20 is set, so other bits in hideFlags do
		// not affect this check.
		if((host.hideFlags & 0x20) != 32) {
			host.cancelPendingAnimations();
			if(host.canSnapToOffset() && host.hidingView != null) {
				final int offsetForView;
				if(host.isHidingEnabled()) {
					// Zero passes through the same clamps as the hide target, so the final offset
					// can differ from 0 if a clamp limits it.
					offsetForView = host.clampOffset(host.clampHideOffset(0));
				} else {
					offsetForView = host.clampHideOffset(0);
				}
				// On these older APIs offsetAnimator is not assigned here, unlike the animated
				// branch below.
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
}
