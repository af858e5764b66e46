/*
 * Animator callbacks that clear an AlphaAnimationState's animator reference when its animation
 * ends or is cancelled, so a later cancelAnimator call on that state does nothing.
 */
package unnamed;

import android.animation.Animator;

class AlphaAnimatorListener implements Animator.AnimatorListener {
    final Api11ViewCompatImpl owner;
    final AlphaAnimationState alphaState;
    AlphaAnimatorListener(Api11ViewCompatImpl impl, AlphaAnimationState state) {
        super();
        this.owner = impl;
        this.alphaState = state;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        // ValueAnimator.cancel reports both cancel and end, so release can run twice; that is
        // harmless because it only nulls a field.
        this.alphaState.releaseAnimator();
    }
    @Override
    public void onAnimationCancel(Animator animation) {
        this.alphaState.releaseAnimator();
    }
    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
