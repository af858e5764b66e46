package com.bralatia.base.support.drawables;

import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import unnamed.RippleFadeListener;
import unnamed.RippleStartListener;
import unnamed.RippleState;

public class RippleDrawableCompat$AnimationImpl {

    private static final int ANIMATION_RIPPLE = 1;
    private static final int ANIMATION_FADEOUT = 2;

    private int animationState;
    private int alpha;
    private ObjectAnimator animator;

    public final RippleDrawableCompat drawable;

    public RippleDrawableCompat$AnimationImpl(RippleDrawableCompat parent) {
        this.drawable = parent;
        animationState = 0;
        alpha = 50;
    }

    public static int setAnimationState(final RippleDrawableCompat$AnimationImpl animation, final int animationState) {
        animation.animationState = animationState;
        return animationState;
    }

    public int getRadius() {
        return RippleDrawableCompat.computeRadius(drawable.getBounds());
    }

    public void setRadius(final int radius) {
        drawable.setBounds(RippleDrawableCompat.resizeBounds(drawable.getBounds(), radius));
        drawable.invalidateSelf();
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(final int alpha) {
        this.alpha = alpha;
        drawable.setAlpha(alpha);
        drawable.invalidateSelf();
    }

    public void moveTo(int x, int y) {
        drawable.setBounds(RippleDrawableCompat.moveBounds(drawable.getBounds(), x, y));
        drawable.invalidateSelf();
    }

    public void startRipple() {
        if (animationState == ANIMATION_RIPPLE) {
            return;
        }

        final RippleState state = drawable.state;
        assert RippleState.getTargetView(state) != null;

        if (state.radius <= 0) {
            state.radius = RippleDrawableCompat.maxDimension(RippleState.getTargetView(state)) / 2.0f;
        }

        cancelAnimation();

        drawable.setVisible(true, true);
        setAlpha(50);

        animator = ObjectAnimator.ofInt(this, "radius",
                (int) RippleDrawableCompat.viewDpToPx(RippleState.getTargetView(state), 16),
                (int) RippleDrawableCompat.viewDpToPx(RippleState.getTargetView(state), 64));

        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animationState = ANIMATION_RIPPLE;
        animator.addListener(new RippleStartListener(this));
        animator.start();
    }

    public void startFadeOut() {
        if (animationState == ANIMATION_FADEOUT) {
            return;
        }

        final int alpha = getAlpha();
        if (alpha == 0 || !drawable.isVisible()) {
            return;
        }

        assert RippleState.getTargetView(drawable.state) != null;
        cancelAnimation();

        animator = ObjectAnimator.ofInt(this, "alpha", alpha, 0);
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animationState = ANIMATION_FADEOUT;
        animator.addListener(new RippleFadeListener(this));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
