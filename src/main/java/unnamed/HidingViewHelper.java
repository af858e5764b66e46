package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.OverScroller;

/**
 * Holds the state used to position a hiding view.
 */
public class HidingViewHelper {
	public @IdRes int hidingViewId = 0;
	final Rect rect = new Rect();
	int flags = 0;
	public View hidingView = null;
	int hideOffset = 0;
	final View view;
	Activity activity = null;
	boolean hiddenByUser = false;
	HideStateListener visibilityListener = null;
	SystemUiCallback systemUiCallback = null;

	protected OverScroller scroller;

	/**
	 * Holds the state used to position a hiding view.
	 * @param target
	 */
	protected HidingViewHelper(View target) {
		view = target;
		hidingView = null;
		scroller = new OverScroller(view.getContext());
	}

	/**
	 * Checks whether the fling speed will take you outside the confines of {@link #view}.
	 * @return true if the fling will take you outside the confines of {@link #view}.
	 */
	public boolean isFlingOverflowing(float velocityX, float velocityY) {
		scroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);

		return scroller.getFinalY() > view.getHeight();
	}

	public boolean isShowing() {
		return (flags & 1) == 1;
	}

	public boolean isHideSuppressed() {
		return (flags & 0x10) == 16;
	}

	public boolean isContentVisible() {
		return (flags & 8) != 8;
	}

}
