/*
 * Forwards every frame of a value animation to its EffectManager by calling requestUpdateFor(true)
 * on each update.
 */
package unnamed;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EffectManager owner;

    AnimationUpdateListener(EffectManager effectManager) {
        this.owner = effectManager;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.owner.requestUpdateFor(true);
    }
}
