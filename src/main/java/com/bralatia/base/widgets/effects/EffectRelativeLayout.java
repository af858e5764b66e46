/*
 * Adds effects to a RelativeLayout through one EffectManager that receives size, scroll, focus,
 * translation, animation and window events. draw() wraps the layout's pass with effect below and
 * elevation above, and onDraw() paints the overlay first. Unlike the sibling views, the size,
 * measure and animate paths also check for a null manager.
 */
package com.bralatia.base.widgets.effects;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import unnamed.EffectManager;
import unnamed.EffectManagerOwner;

public class EffectRelativeLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalFocusChangeListener, ViewTreeObserver.OnScrollChangedListener, EffectManagerOwner {
    /**
     * Assigned only after the RelativeLayout constructor returns, which is why several overrides
     * test it for null.
     */
    protected final EffectManager effectManager;

    public EffectRelativeLayout(Context context) {
        super(context);
        effectManager = new EffectManager(this);
    }

    public EffectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        effectManager = new EffectManager(this, attrs);
    }

    /**
     * The style attribute goes to RelativeLayout; the manager receives only the attribute set, as
     * in the two-argument form.
     */
    public EffectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        effectManager = new EffectManager(this, attrs);
    }

    @Override
    public EffectManager getEffectManager() {
        return effectManager;
    }

    /**
     * False keeps the framework from skipping views beneath this one, so effects that leave areas
     * uncovered still show them.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * Requires KitKat for setUpdateListener and a built manager. If either is missing, the
     * animator is returned without a listener; otherwise any earlier listener is replaced.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public ViewPropertyAnimator animate() {
        ViewPropertyAnimator animator = super.animate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && effectManager != null) {
            animator.setUpdateListener(effectManager.createUpdateListener());
        }
        return animator;
    }

    /**
     * The null check skips forwarding if a size change arrives before the manager exists;
     * otherwise both sizes are handed on.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (effectManager != null) {
            effectManager.onLayoutChanged(w, h, oldw, oldh);
        }
    }

    /**
     * These two callbacks do not check for null, so they assume the manager has been built.
     */
    @Override
    public void onScrollChanged() {
        effectManager.requestUpdate();
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        effectManager.requestUpdate();
    }

    /**
     * Requests an update after each measure pass, guarded like the size path.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (effectManager != null) {
            effectManager.requestUpdate();
        }
    }

    /**
     * A call during superclass construction meets a null manager and is not forwarded.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        if (effectManager != null) {
            effectManager.requestUpdate();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        if (effectManager != null) {
            effectManager.requestUpdate();
        }
    }

    /**
     * An in-progress draw in the manager makes this pass paint nothing at all; otherwise the
     * effect lies below the layout and the elevation above it.
     */
    @SuppressLint({"NewApi", "DrawAllocation"})
    @Override
    public void draw(Canvas canvas) {
        final EffectManager effectManager = this.effectManager;
        if (!effectManager.isDrawing()) {
            effectManager.drawEffect(canvas);
            super.draw(canvas);
            effectManager.drawElevation(canvas);
        }
    }

    /**
     * The overlay is painted before RelativeLayout's onDraw() content, so that content sits over
     * it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        effectManager.drawOverlay(canvas);
        super.onDraw(canvas);
    }

    /**
     * The manager attaches and detaches after the superclass has finished its own handling.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        effectManager.attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        effectManager.detach();
    }
}
