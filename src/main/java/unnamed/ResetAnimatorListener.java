/*
 * Puts the owning NestedScrollState back to idle when its animation ends or is cancelled. It
 * clears the stored animator and the animating flag, then calls onAnimationsFinished on the
 * visibility listener if one is set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ResetAnimatorListener extends AnimatorListenerAdapter {
    final NestedScrollState owner;

    ResetAnimatorListener(NestedScrollState owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animator = null;
        owner.animating = false;

        if (owner.visibilityListener != null) {
            owner.visibilityListener.onAnimationsFinished();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel runs the same reset as end, so a cancelled animation leaves the owner in the same
        // idle state.
        owner.animator = null;
        owner.animating = false;

        if (owner.visibilityListener != null) {
            owner.visibilityListener.onAnimationsFinished();
        }
    }
}
