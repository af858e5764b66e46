package unnamed;

import android.animation.Animator;

import com.bralatia.base.support.drawables.RippleDrawableCompat$AnimationImpl;

public class RippleResetListener implements Animator.AnimatorListener {
    final RippleDrawableCompat$AnimationImpl owner;

    public RippleResetListener(RippleDrawableCompat$AnimationImpl owner) {
        this.owner = owner;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        RippleDrawableCompat$AnimationImpl.setAnimationState(this.owner, 0);
    }

    public void onAnimationCancel(Animator animation) {
        RippleDrawableCompat$AnimationImpl.setAnimationState(this.owner, 0);
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
