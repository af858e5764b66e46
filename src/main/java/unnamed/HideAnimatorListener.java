/*
 * Animator listener that clears the host's stored animator and fling flag when an animation ends
 * or is cancelled, then notifies the visibility listener if one is set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class HideAnimatorListener extends AnimatorListenerAdapter {
	final NestedScrollParentBase host;

	HideAnimatorListener(NestedScrollParentBase host) {
		this.host = host;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		host.offsetAnimator = null;
		host.flinging = false;
		// Only a normal end calls computeHideOffset; a cancel resets the same fields and notifies
		// without it.
		host.computeHideOffset(null);
		if (host.visibilityListener != null) {
			host.visibilityListener.onAnimationsFinished();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		host.offsetAnimator = null;
		host.flinging = false;
		if (host.visibilityListener != null) {
			host.visibilityListener.onAnimationsFinished();
		}
	}
}
