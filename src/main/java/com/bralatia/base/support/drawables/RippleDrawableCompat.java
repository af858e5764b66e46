/*
 * Draws a Material-style touch ripple on one View for API 11 to 20, installed as the view's
 * background (alone or layered over the existing one) and as its touch listener. A touch down
 * re-centres the circle at the touch point and AnimationImpl grows its radius; a touch up, or
 * losing the enabled or pressed state, fades its alpha to zero. The circle's centre and radius
 * live only in the drawable's bounds, which the static helpers rebuild as a square, and draw clips
 * the circle to a circle of maxRadius. RippleState carries colour, flags, hotspot and max radius.
 */
package com.bralatia.base.support.drawables;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import org.xmlpull.v1.XmlPullParser;

import unnamed.BitmapCache;
import unnamed.RippleHideListener;
import unnamed.RippleHelper;
import unnamed.RippleResetListener;
import unnamed.RippleState;
import unnamed.ViewIds;

/**
 * A drawable that enables us to mimic Material Design touch ripple effect using a single target view.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RippleDrawableCompat extends Drawable implements View.OnTouchListener {

    final RippleState state;

    /**
     * True only from API 11 through 20, so on other levels every static entry point returns null
     * or false and nothing is attached.
     */
    private static final boolean rippleSupported = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private final RippleDrawableCompat.AnimationImpl animation = new RippleDrawableCompat.AnimationImpl(this);
    private final Paint paint = new Paint();

    /**
     * Bounds are the square around the circle, e.g. x=100, y=50, radius=20 gives (80,30,120,70).
     */
    static Rect circleBounds(final int x, final int y, final int radius) {
        return new Rect(x - radius, y - radius, x + radius, y + radius);
    }

    /**
     * Reads the radius back from square bounds, e.g. (80,30,120,70) gives centerX 100 minus left
     * 80, which is 20.
     */
    static int computeRadius(final Rect bounds) {
        return bounds.centerX() - bounds.left;
    }

    /**
     * Keeps the current radius and re-centres, which is how a touch down moves the ripple.
     */
    static Rect moveBounds(final Rect bounds, final int x, final int y) {
        return circleBounds(x, y, computeRadius(bounds));
    }

    /**
     * Keeps the centre and changes the radius, which is what each animation frame does.
     */
    static Rect resizeBounds(final Rect bounds, final int radius) {
        return circleBounds(bounds.centerX(), bounds.centerY(), radius);
    }

    /**
     * Converts using the display density, e.g. 16dp at density 2.0 is 32px.
     */
    static float dpToPx(final Resources resources, final int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    static float viewDpToPx(final View view, final int dp) {
        return dpToPx(view.getResources(), dp);
    }

    /**
     * Used as a diameter, so half of it becomes maxRadius in startRipple.
     */
    static int maxDimension(final View view) {
        return Math.max(view.getHeight(), view.getWidth());
    }

    public RippleDrawableCompat(final RippleState state, final RippleHelper helper) {
        this(state);
    }

    public RippleDrawableCompat() {
        state = new RippleState();
    }

    private RippleDrawableCompat(final RippleState state) {
        this.state = state;
    }

    public static boolean hasRipple(final View view) {
        return rippleSupported && getRipple(view) != null;
    }

    public static void setRippleVisible(final View view, final boolean visible) {
        final RippleDrawableCompat ripple = getRipple(view);
        if (ripple != null) {
            ripple.setVisibleFlag(visible);
        }
    }

    // May return null - if view already has ripple or the API level is outside 11 to 20
    public static RippleDrawableCompat attachRipple(final View view) {
        RippleDrawableCompat ripple = null;
        // The hasRipple check stops a second ripple layer and a second listener from stacking on
        // the same view.
        if (rippleSupported && !hasRipple(view)) {
            ripple = new RippleDrawableCompat();
            ripple.attachToView(view);
        }
        return ripple;
    }

    public static RippleDrawableCompat attachRippleWithColor(final View view, final int color) {
        final RippleDrawableCompat ripple = attachRipple(view);
        if (ripple != null) {
            ripple.setColor(color);
        }
        return ripple;
    }

    public static RippleDrawableCompat attachRippleAt(final View view, final float x, final float y) {
        final RippleDrawableCompat ripple = attachRipple(view);
        if (ripple != null) {
            ripple.setHotspot(x, y);
        }
        return ripple;
    }

    /**
     * Finds the ripple either as the background itself or as the first matching layer of a
     * LayerDrawable background; it does not search further inside nested layers.
     */
    public static RippleDrawableCompat getRipple(final View view) {
        RippleDrawableCompat ripple = null;
        if (rippleSupported) {
            final Drawable drawable = view.getBackground();
            if (drawable instanceof RippleDrawableCompat) {
                ripple = (RippleDrawableCompat) drawable;
            } else if (drawable instanceof LayerDrawable) {
                final LayerDrawable layers = (LayerDrawable) drawable;
                for (int i = 0, n = layers.getNumberOfLayers(); i < n; ++i) {
                    if (layers.getDrawable(i) instanceof RippleDrawableCompat) {
                        ripple = (RippleDrawableCompat) layers.getDrawable(i);
                        break;
                    }
                }
            }
        }
        return ripple;
    }

    private void setVisibleFlag(boolean visible) {
        state.visible = visible;
    }

    boolean attachToView(final View view) {
        final Drawable background = view.getBackground();
        // Layering puts the old background first, so the ripple draws on top of it.
        BitmapCache.setBackground(view, (background == null) ? this : new LayerDrawable(new Drawable[] { background, this }));

        // Replaces any touch listener already set on the view, and the tag keeps this ripple under
        // ViewIds.tag_on_touch_listener.
        view.setOnTouchListener(this);
        view.setTag(ViewIds.tag_on_touch_listener, this);

        setTargetView(view);
        setVisible(false, false); // Hide the drawable initially

        return true;
    }

    public void setTargetView(final View view) {
        RippleState.setView(state, view);
    }

    public void setHotspot(final float x, final float y) {
        state.setHotspot(x, y);
    }

    public void setColor(final int color) {
        // Paint.setColor also sets the paint's alpha from the colour, but the animation's setAlpha
        // overrides it during each ripple and fade.
        state.color = color;
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void inflate(final Resources res, final XmlPullParser parser, final AttributeSet attrs) {
        throw new UnsupportedOperationException("Inflating from xml not supported, do it in code");
    }

    @Override
    public void draw(final Canvas canvas) {
        final RippleState state = this.state;
        // Both flags must hold: Drawable visibility, set by attachToView and startRipple, and
        // state.visible, set through setRippleVisible.
        if (isVisible() && state.visible) {
            final Rect bounds = getBounds();
            final int saveCount = canvas.save();

            if (state.maxRadius > 0) {
                final Path path = new Path();
                // The same value serves as both x and y of the clip centre; e.g. a 200x100 view
                // with no hotspot gives a clip circle at (100,100) with radius 100.
                final float center = (state.hotspotX < 0) ? state.maxRadius : state.hotspotX;
                path.addCircle(center, center, state.maxRadius, Path.Direction.CW);
                path.setFillType(Path.FillType.WINDING);
                canvas.clipPath(path);
            }

            // Bounds (80,30,120,70) draw a circle at (100,50) with radius 20.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), computeRadius(bounds), paint);
            // Restoring removes the clip so later drawing on the same canvas is not clipped.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setAlpha(final int i) {
        // The fade-out animation reaches this through AnimationImpl.setAlpha.
        paint.setAlpha(i);
    }

    /**
     * @see RippleDrawableCompat#setColor(int)
     * @throws UnsupportedOperationException any call to this method
     */
    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        throw new UnsupportedOperationException("Color filter not supported");
    }

    @Override
    public int getOpacity() {
        // Translucent because the circle covers only part of its bounds, with partial alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean enabled = false;
        boolean pressed = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        state.enabled = enabled;
        // Fades whenever the view is disabled or no longer pressed; returning false reports no
        // appearance change, and the animation invalidates on its own.
        if (!enabled || !pressed) {
            animation.startFadeOut();
        }

        return false;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Events are ignored while onStateChange last saw the view disabled; touch coordinates are
        // truncated to int.
        if (state.enabled) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animation.moveTo((int) event.getX(), (int) event.getY());
                animation.startRipple();
                break;
            case MotionEvent.ACTION_UP:
                animation.startFadeOut();
                break;
            }
        }
        // Returning false does not consume the event, so the view goes on to handle the touch
        // itself.
        return false; // Allow future listeners to receive this touch event
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

/**
 * Runs one ObjectAnimator at a time, and animationState stops the same animation from restarting.
 * ObjectAnimator finds getRadius/setRadius and getAlpha/setAlpha by the property names "radius"
 * and "alpha", so renaming these methods breaks both animations.
 */
public static class AnimationImpl {

    private static final int ANIMATION_RIPPLE = 1;
    private static final int ANIMATION_FADEOUT = 2;

    private int animationState;
    private int alpha;
    private ObjectAnimator animator;

    public final RippleDrawableCompat drawable;

    public AnimationImpl(RippleDrawableCompat parent) {
        this.drawable = parent;
        animationState = 0;
        // Starts at 50 out of 255, the same alpha startRipple resets to.
        alpha = 50;
    }

    /**
     * Lets code outside the instance rewrite animationState; it returns the value written.
     */
    public static int setAnimationState(final AnimationImpl animation, final int animationState) {
        animation.animationState = animationState;
        return animationState;
    }

    public int getRadius() {
        return RippleDrawableCompat.computeRadius(drawable.getBounds());
    }

    public void setRadius(final int radius) {
        drawable.setBounds(RippleDrawableCompat.resizeBounds(drawable.getBounds(), radius));
        // Invalidating on each frame is what makes the growing circle redraw.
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
        // A second touch down during a ripple leaves the running one alone.
        if (animationState == ANIMATION_RIPPLE) {
            return;
        }

        final RippleState state = drawable.state;
        assert RippleState.getView(state) != null;

        // maxRadius is computed lazily on the first ripple, e.g. a 300x120 view gives 150.
        if (state.maxRadius <= 0) {
            state.maxRadius = RippleDrawableCompat.maxDimension(RippleState.getView(state)) / 2.0f;
        }

        // Cancelling first stops a running fade, whose alpha changes would otherwise fight the
        // reset below.
        cancelAnimation();

        drawable.setVisible(true, true);
        // A finished fade leaves alpha at 0, so it must be restored before growing.
        setAlpha(50);

        // Grows from 16dp to 64dp over 400ms, e.g. 32px to 128px at density 2.0.
        animator = ObjectAnimator.ofInt(this, "radius",
                (int) RippleDrawableCompat.viewDpToPx(RippleState.getView(state), 16),
                (int) RippleDrawableCompat.viewDpToPx(RippleState.getView(state), 64));

        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animationState = ANIMATION_RIPPLE;
        animator.addListener(new RippleResetListener(this));
        animator.start();
    }

    public void startFadeOut() {
        if (animationState == ANIMATION_FADEOUT) {
            return;
        }

        final int alpha = getAlpha();
        // Nothing to fade when alpha is already 0 or the drawable is hidden.
        if (alpha == 0 || !drawable.isVisible()) {
            return;
        }

        assert RippleState.getView(drawable.state) != null;
        cancelAnimation();

        // Fades from the current alpha, so a fade that interrupts a ripple starts at 50 and the
        // radius stays where the cancelled ripple stopped.
        animator = ObjectAnimator.ofInt(this, "alpha", alpha, 0);
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animationState = ANIMATION_FADEOUT;
        animator.addListener(new RippleHideListener(this));
        animator.start();
    }

    private void cancelAnimation() {
        // ObjectAnimator.cancel still notifies the attached listener through its cancel and end
        // callbacks.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
}
