/*
 * Extends ListView so that an IndexOutOfBoundsException thrown while drawing children is swallowed
 * rather than propagated; the three constructors just forward to ListView.
 */
package com.bralatia.base.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that ignores IndexOutOfBoundsExceptions thrown while drawing its children.
 */
public class CrashFreeHeaderFooterListView extends ListView {

	public CrashFreeHeaderFooterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CrashFreeHeaderFooterListView(Context context) {
		super(context);
	}

	public CrashFreeHeaderFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// If the exception occurs, this draw pass stops where it was thrown and the method returns
		// normally instead of passing the error to its caller.
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException ignore) {
		}
	}

}
