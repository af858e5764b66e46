/*
 * Pairs an alpha animation's animator with its target alpha; cancelAnimator stops and drops the
 * animator, while releaseAnimator only drops it once the animation has finished.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.util.SparseArray;

class AlphaAnimationState {
    /**
     * Static and shared by every caller; the initial capacity of three only presizes the int-keyed
     * map.
     */
    public static final SparseArray<AlphaAnimationState> runningAnimations;
    ValueAnimator animator;
    int alpha;

    static {
        runningAnimations = new SparseArray<AlphaAnimationState>(3);
    }

    AlphaAnimationState(ValueAnimator animator, int alpha) {
        super();
        this.animator = animator;
        this.alpha = alpha;
    }
    void cancelAnimator() {
        if(this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
    }
    void releaseAnimator() {
        this.animator = null;
    }
}
