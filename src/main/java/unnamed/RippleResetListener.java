/*
 * Animator callback that resets the owning ripple's animation state to 0 when its animation ends
 * or is cancelled, without touching the drawable's visibility.
 */
package unnamed;

import android.animation.Animator;

import com.bralatia.base.support.drawables.RippleDrawableCompat.AnimationImpl;

public class RippleResetListener implements Animator.AnimatorListener {
    final AnimationImpl owner;

    public RippleResetListener(AnimationImpl owner) {
        this.owner = owner;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        AnimationImpl.setAnimationState(this.owner, 0);
    }

    public void onAnimationCancel(Animator animation) {
        // Cancel is handled like end, so the state is cleared however the animation stops.
        AnimationImpl.setAnimationState(this.owner, 0);
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
