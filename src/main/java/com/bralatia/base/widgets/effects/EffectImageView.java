/*
 * An ImageView that draws an EffectManager's effect below the image, an overlay at the start of
 * onDraw, and elevation above. Each size, measure, translation, tree scroll or focus change
 * requests a manager update. The manager is attached and detached along with the window.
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
import android.widget.ImageView;

import unnamed.EffectManager;
import unnamed.EffectManagerOwner;

/** Simple subclass of an image view. */
public class EffectImageView extends ImageView implements ViewTreeObserver.OnGlobalFocusChangeListener, ViewTreeObserver.OnScrollChangedListener, EffectManagerOwner {
	/** Host specific defined effects. */
	protected final EffectManager effectManager;

	public EffectImageView(Context context) {
		super(context);
		effectManager = new EffectManager(this);
	}

	public EffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		effectManager = new EffectManager(this, attrs);
	}

	public EffectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		effectManager = new EffectManager(this, attrs);
	}

	@Override
	public EffectManager getEffectManager() {
		return effectManager;
	}

	@Override
	public boolean isOpaque() {
		// Never reported opaque, so views behind the image are always drawn.
		return false;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public ViewPropertyAnimator animate() {
		// The update listener is set again each time, on the one animator the view returns, and
		// only from KitKat, where setUpdateListener exists.
		ViewPropertyAnimator ani = super.animate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			ani.setUpdateListener(effectManager.createUpdateListener());
		return ani;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		effectManager.onLayoutChanged(w, h, oldw, oldh);
	}

	@Override
	public void onScrollChanged() {
		effectManager.requestUpdate();
	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		effectManager.requestUpdate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		effectManager.requestUpdate();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void setTranslationX(float value) {
		super.setTranslationX(value);
		// Skips the update if the superclass constructor calls this before effectManager is
		// assigned.
		if (effectManager != null) {
			effectManager.requestUpdate();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void setTranslationY(float value) {
		super.setTranslationY(value);
		if (effectManager != null) {
			effectManager.requestUpdate();
		}
	}


	@SuppressLint({ "NewApi", "DrawAllocation" })
	@Override
	public void draw(Canvas canvas) {
		EffectManager effectManager = this.effectManager;
		// The effect is drawn under the image and the elevation over it. While the manager reports
		// that it is drawing, nothing is drawn.
		if (!effectManager.isDrawing()) {
			// Draw effect
			effectManager.drawEffect(canvas);

			// Draw view content
			super.draw(canvas);

			// Draw elevation
			effectManager.drawElevation(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw over lay
		effectManager.drawOverlay(canvas);

		// Draw content
		super.onDraw(canvas);
	}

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
