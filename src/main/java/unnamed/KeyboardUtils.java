package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;

/**
 * Static helpers for the soft keyboard and for view geometry (coordinates between views, swipes, scrolling).
 */
public final class KeyboardUtils {

	private KeyboardUtils() {
	}

	// ---- keyboard

	public static void showKeyboard(@Nullable View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	public static void hideKeyboard(@Nullable Activity activity) {
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// ---- geometry

	/** The height of a shown view, 0 for a missing or gone one. */
	public static int heightOf(@Nullable View view) {
		return (view == null || view.getVisibility() == View.GONE) ? 0 : view.getHeight();
	}

	/**
	 * Sets the matrix to the transformation from the coordinates of the view to those of its ancestor.
	 */
	@NonNull
	public static Matrix getTransform(@NonNull Matrix matrix, @NonNull View view, @Nullable View ancestor) {
		matrix.reset();
		View current = view;
		while (current != null && current != ancestor) {
			if (current != view) {
				matrix.postTranslate(-current.getScrollX(), -current.getScrollY());
			}
			if (!current.getMatrix().isIdentity()) {
				matrix.postConcat(current.getMatrix());
			}
			matrix.postTranslate(current.getLeft(), current.getTop());
			ViewParent parent = current.getParent();
			current = parent instanceof View ? (View) parent : null;
		}
		return matrix;
	}

	@NonNull
	public static Matrix getRelativeMatrix(@NonNull View view, @Nullable View ancestor) {
		return getTransform(new Matrix(), view, ancestor);
	}

	/** Maps the points (x, y pairs) from the coordinates of the view to those of its ancestor, in place. */
	@NonNull
	public static float[] mapPoints(@NonNull float[] points, @NonNull View view, @Nullable View ancestor) {
		getRelativeMatrix(view, ancestor).mapPoints(points);
		return points;
	}

	public static boolean isDescendant(@NonNull ViewGroup ancestor, @Nullable View view) {
		ViewParent parent = view == null ? null : view.getParent();
		while (parent != null) {
			if (parent == ancestor) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	public static int getScrollOffsetX(@Nullable View view) {
		return view == null ? 0 : -view.getScrollX();
	}

	public static int getScrollOffsetY(@Nullable View view) {
		return view == null ? 0 : -view.getScrollY();
	}

	// ---- scrolling

	/**
	 * Registers the listener for the scroll changes of the container and sets whether its scrolling is tracked.
	 *
	 * @return a touch listener for the container that tells the callback when a scroll starts (finger down),
	 * stops (finger up or cancel) and, once the container has stopped moving, becomes idle
	 */
	public static View.OnTouchListener attachScrollListeners(@NonNull final ViewGroup container,
			@NonNull ViewTreeObserver.OnScrollChangedListener listener, @Nullable final ScrollCallback callback, boolean track) {
		container.getViewTreeObserver().addOnScrollChangedListener(listener);
		setScrollTracking(container, track);
		return new View.OnTouchListener() {
			/** Reports idle once the container's position is unchanged between two checks. */
			final Runnable idleCheck = new Runnable() {
				int lastPosition = Integer.MIN_VALUE;

				@Override
				public void run() {
					int position = scrollPosition(container);
					if (position != lastPosition) {
						lastPosition = position;
						container.postDelayed(this, IDLE_CHECK_DELAY);
					} else {
						lastPosition = Integer.MIN_VALUE;
						callback.onScrollIdle(container);
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (callback != null) {
					switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							container.removeCallbacks(idleCheck);
							callback.onScrollStart(container);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							callback.onScrollStop(container);
							container.removeCallbacks(idleCheck);
							container.postDelayed(idleCheck, IDLE_CHECK_DELAY);
							break;
					}
				}
				return false;
			}
		};
	}

	private static final long IDLE_CHECK_DELAY = 100L;

	/** A value that changes whenever the content of the container moves (own scroll or its first child's place). */
	static int scrollPosition(@NonNull ViewGroup container) {
		View first = container.getChildCount() > 0 ? container.getChildAt(0) : null;
		int position = container.getScrollX() * 31 + container.getScrollY();
		if (first != null) {
			position = position * 31 + first.getLeft();
			position = position * 31 + first.getTop();
		}
		return position;
	}

	public static void setScrollTracking(@NonNull View view, boolean track) {
		view.setTag(ViewIds.tag_realtime_drawing_cache, track ? Boolean.TRUE : null);
	}

	// ---- swiping

	/** While a child is swiped, its parent must not take over the touches. */
	public static void setSwipeActive(@NonNull View view, boolean active) {
		ViewParent parent = view.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(active);
		}
	}

	public static void onSwipeViewShown(@Nullable View container, @NonNull View swipedView, int direction) {
		swipedView.setTag(ViewIds.tag_swipe_out_direction, direction);
		if (container != null) {
			container.invalidate();
		}
	}

	public static void onSwipeViewHidden(@Nullable View container, int direction) {
		if (container != null) {
			container.requestLayout();
			container.invalidate();
		}
	}

	/** The distance a view moves to the side to be swiped out completely. */
	public static int getSwipeOutWidth(@NonNull View view) {
		ViewParent parent = view.getParent();
		return parent instanceof View ? ((View) parent).getWidth() : view.getWidth();
	}

	public static int getSwipeOutHeight(@NonNull View view) {
		ViewParent parent = view.getParent();
		return parent instanceof View ? ((View) parent).getHeight() : view.getHeight();
	}

	// ---- drawing

	/**
	 * Draws the area of the parent at left, top, scaled by the factor (bitmap pixels per view pixel) to the
	 * width and height of the bitmap, over the background color.
	 *
	 * @return the bitmap, or null if drawing failed
	 */
	@Nullable
	public static Bitmap renderToBitmap(@NonNull ViewGroup parent, @NonNull Canvas canvas, @NonNull Bitmap bitmap,
			int left, int top, int width, int height, float scale, int backgroundColor,
			@Nullable Runnable callback, int reason) {
		int save = canvas.save();
		try {
			canvas.drawColor(backgroundColor);
			canvas.scale(scale, scale);
			canvas.translate(-left, -top);
			canvas.clipRect(left, top, left + width / scale, top + height / scale);
			parent.draw(canvas);
		} catch (RuntimeException e) {
			android.util.Log.e("KeyboardUtils", "renderToBitmap() reason " + reason + ": " + e);
			return null;
		} finally {
			canvas.restoreToCount(save);
		}
		if (callback != null) {
			callback.run();
		}
		return bitmap;
	}
}
