package com.bralatia.base.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;
import com.bralatia.diabetescoach.free.R;


public class ShadowTextView extends TextView {
	/**
	 * The radius of the shadow in pixels
	 */
	protected int shadowRadius;

	/**
	 * The shadow color
	 */
	protected int shadowColor;
	
	/**
	 * A delta in the X axis that the shadow texts position is moved right (or left when the value is negative)
	 */
	protected int shadowDx;
	
	/**
	 * A delta in the Y axis that the shadow texts position is moved down (or up when the value is negative)
	 */
	protected int shadowDy;
	
	/**
	 * No attributes are read here, and no shadow layer is applied until the drawable state next
	 * changes.
	 */
	public ShadowTextView(Context context) {
		super(context);
		// Defaults are a radius of 25, opaque black and no offset. They also serve as fallbacks
		// when attributes are absent.
		shadowRadius = 25;
		shadowColor = 0xff000000;
		shadowDx = 0;
		shadowDy = 0;
	}
	
	public ShadowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowRadius = 25;
		shadowColor = 0xff000000;
		shadowDx = 0;
		shadowDy = 0;
		this.applyAttributes(context, attrs, 0);
	}

	public ShadowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		shadowRadius = 25;
		shadowColor = 0xff000000;
		shadowDx = 0;
		shadowDy = 0;
		this.applyAttributes(context, attrs, defStyle);
	}

	@SuppressLint("InlinedApi")
	private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowTextView, defStyle, 0);
		// Radius clamped to 2..25 px, so 40 px becomes 25 and 0 becomes 2. An attribute cannot
		// switch the shadow off.
		this.shadowRadius = Math.max(2, Math.min(25, a.getDimensionPixelSize(R.styleable.ShadowTextView_shadowRadius, shadowRadius)));
		this.shadowColor = a.getInt(R.styleable.ShadowTextView_shadowColor, shadowColor);
		this.shadowDx = a.getDimensionPixelSize(R.styleable.ShadowTextView_shadowDx, shadowDx);
		this.shadowDy = a.getDimensionPixelSize(R.styleable.ShadowTextView_shadowDy, shadowDy);
		a.recycle();
		this.updateShadowLayer();
	}
	
	@SuppressLint("NewApi")
	private void updateShadowLayer() {
		// The shadow is only shown while selected or activated; skipped below API 16 and on KitKat
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT)) {
			if (this.isSelected() || this.isActivated()) {
				this.setShadowLayer(
						this.shadowRadius,
						this.shadowDx,
						this.shadowDy,
						this.shadowColor
				);
			} else {
				// A zero radius removes the shadow layer.
				this.setShadowLayer(0, 0, 0, 0);
			}
			this.invalidate();
		}
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Selection and activation change the drawable state, so the shadow is re-evaluated here.
		this.updateShadowLayer();
	}
}
