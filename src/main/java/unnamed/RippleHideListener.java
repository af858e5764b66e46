/*
 * Animator callback that, when the animation ends or is cancelled, sets the owning ripple's
 * animation state to 0 and hides its drawable; start and repeat do nothing.
 */
package unnamed;

import android.animation.Animator;

import com.bralatia.base.support.drawables.RippleDrawableCompat.AnimationImpl;

public class RippleHideListener implements Animator.AnimatorListener {
    final AnimationImpl owner;

    public RippleHideListener(AnimationImpl owner) {
        this.owner = owner;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        AnimationImpl.setAnimationState(this.owner, 0);
        this.owner.drawable.setVisible(false, true);
    }

    public void onAnimationCancel(Animator animation) {
        AnimationImpl.setAnimationState(this.owner, 0);
        // Cancel runs the same steps as end, so an interrupted hide still leaves the drawable
        // invisible.
        this.owner.drawable.setVisible(false, true);
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
