/*
 * Extends FrameLayout without adding behavior; each constructor only passes its arguments to the
 * matching FrameLayout constructor.
 */
package com.bralatia.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ObservingNestedScrollFrameLayout extends FrameLayout {

	public ObservingNestedScrollFrameLayout(Context context) {
		super(context);
	}

	/**
	 * Layout inflation from XML calls this two-argument form, so it must stay public for the view
	 * to be declared in layouts.
	 */
	public ObservingNestedScrollFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservingNestedScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
