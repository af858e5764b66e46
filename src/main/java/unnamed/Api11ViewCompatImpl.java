/*
 * Gives views and drawables behaviour based on the API 11 property setters setTranslationY and
 * setAlpha, replacing the tag and visibility emulation in the base class. Drawable alpha is
 * tracked per integer id in the shared static table AlphaAnimationState.runningAnimations.
 * setDrawableAlphaImmediate starts a ValueAnimator from the last recorded alpha to the target.
 * setDrawableAlphaPlain cancels any running animator and records the new value directly. Both
 * methods read and write the same table entry, so calls for one id always start from the alpha the
 * previous call left.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Api11ViewCompatImpl extends BaseViewCompatImpl {
    Api11ViewCompatImpl() {
        super();
    }

    @Override
    public boolean setTranslationYAnimated(View view, float translationY, boolean cancel) {
        boolean changed = false;
        if(view != null) {
            if(cancel) {
                // Only runs when cancel is true, so a legacy view Animation does not keep running
                // over the new property value.
                view.clearAnimation();
            }
            // Exact float comparison: the result is true only on a real change, so moving from 10f
            // to 10f returns false and leaves the view untouched.
            if(view.getTranslationY() != translationY) {
                view.setTranslationY(translationY);
                changed = true;
            }
        }
        return changed;
    }
    @Override
    public float getTranslationY(View view) {
        return view.getTranslationY();
    }
    @Override
    public float getTranslationX(View view) {
        return view.getTranslationX();
    }
    @Override
    public void setViewAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
    @Override
    public void setViewVisibility(View view, float alpha) {
        // Sets alpha, the same as setViewAlpha, instead of the base class's visibility toggle.
        view.setAlpha(alpha);
    }
    @Override
    @SuppressLint("NewApi")
    public void setDrawableAlphaImmediate(Drawable drawable, int targetAlpha, int id) {
        // With no state recorded for this id, the alpha counts as fully opaque, so the first call
        // for an id animates down from 255.
        int currentAlpha = 0xFF;  // 255
        AlphaAnimationState state = AlphaAnimationState.runningAnimations.get(id);
        if(state != null) {
            currentAlpha = state.alpha;
        }
        // If the recorded alpha already equals the target, no animator is made and the existing
        // entry is kept.
        if(currentAlpha != targetAlpha) {
            if(state != null) {
                state.cancelAnimator();
            }
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{currentAlpha, targetAlpha});
            animator.addUpdateListener(new DrawableAlphaUpdateListener(this, drawable));
            AlphaAnimationState state0 = new AlphaAnimationState(animator, targetAlpha);
            animator.addListener(new AlphaAnimatorListener(this, state0));
            // The new state replaces the old entry before the animator starts, so a later call for
            // this id sees this target.
            AlphaAnimationState.runningAnimations.put(id, state0);
            animator.start();
        }
    }
    @Override
    public void setDrawableAlphaPlain(Drawable drawable, int alpha, int id) {
        AlphaAnimationState state = AlphaAnimationState.runningAnimations.get(id);
        if(state != null) {
            state.cancelAnimator();
            // Updating the recorded alpha makes the next immediate call animate from here:
            // plain(100) and then immediate(200) runs from 100 to 200.
            state.alpha = alpha;
        }
        else {
            AlphaAnimationState.runningAnimations.put(id, new AlphaAnimationState(null, alpha));
        }
        drawable.setAlpha(alpha);
    }
}
