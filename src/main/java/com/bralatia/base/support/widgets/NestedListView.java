/*
 * Extends ListView so that its touch handling and nested scrolling are shared with a
 * NestedAbsorber helper, which is created once per view by NestedScrollDelegateFactory.
 * Constructors build the helper and then copy XML attributes into it, while the NestedAbsorber
 * methods mostly hand calls straight to it. Platform nested-scroll callbacks usually run super and
 * then notify the helper through the helper* methods, keeping super's return value. Touch events
 * are first handled by super, and the helper returns the final answer. Drawing and state
 * restoration swallow exceptions thrown by the platform list.
 */
package com.bralatia.base.support.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralatia.diabetescoach.free.R;
import java.lang.reflect.Field;

import unnamed.NestedAbsorber;
import unnamed.NestedScrollDelegateFactory;
import unnamed.SwipeTouchController;
import unnamed.ViewIds;

public class NestedListView extends ListView
  implements SwipeTouchController, NestedAbsorber {

  /**
   * Delegate for nested-scroll and touch calls; initHelper assigns it once, and its lack of an
   * initializer keeps a value set during the superclass constructor.
   */
  private NestedAbsorber absorber;
  /**
   * Holds the last setVelocityScale value for getVelocityScale; it is 1 until set.
   */
  private float velocityScale = 1F;
  /**
   * Turns false after the first failed reflective read of mDataChanged, so isSwiping returns false
   * from then on.
   */
  private boolean canReadDataChanged = true;

  /**
   * Without an AttributeSet the helper keeps its factory defaults.
   */
  public NestedListView(Context context) {
    super(context);
    initHelper();
  }

  public NestedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initHelper();
    // Must follow initHelper, since it writes into the helper.
    readAttributes(context, attrs);
  }

  public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initHelper();
    readAttributes(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public NestedListView(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initHelper();
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollingChild);
      boolean nestedEnabled = arr.getBoolean(R.styleable.NestedScrollingChild_supportNestedScrollingEnabled, false);
      // Fallbacks when attributes are absent: nesting off, factor 1.0, id ViewIds.absorber, flags
      // 5.
      float scale = arr.getFloat(R.styleable.NestedScrollingChild_nestedScrollFactor, 1.0f);
      int absId = arr.getResourceId(R.styleable.NestedScrollingChild_absorberId, ViewIds.absorber);
      int absFlag = arr.getInt(R.styleable.NestedScrollingChild_absorberFlags, 5);
      // Every value is copied out before recycling; the array is not used afterwards.
      arr.recycle();
      // From Lollipop, the platform flag is set here and also forwarded to the helper. Below
      // Lollipop, only the next line informs the helper.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setNestedScrollingEnabled(nestedEnabled);
      }
      absorber.setSupportNestedScrollingEnabled(nestedEnabled);
      absorber.setAbsorberId(absId, absFlag);
      absorber.setNestedScrollFactor(scale);
    }
  }

  /**
   * Builds the helper only when absent. It is also called from setNestedScrollingEnabled, which
   * the View constructor can reach before this class's constructor body.
   */
  protected void initHelper() {
    if (absorber == null) {
      absorber = NestedScrollDelegateFactory.createNestedScrollHelper(this);
    }
  }

  @Override
  public void setVelocityScale(float scale) {
    super.setVelocityScale(scale);
    velocityScale = scale;
  }

  @Override
  public float getVelocityScale() {
    return this.velocityScale;
  }

  @Override
  public int getTouchMode() {
    // -2 signals that the reflective read failed.
    int mode = -2;
    try {
      // Reflectively reads AbsListView's private mTouchMode; any exception leaves mode at -2.
      Field field = AbsListView.class.getDeclaredField("mTouchMode");
      field.setAccessible(true);
      mode = field.getInt(this);
      return mode;
    } catch (Exception ignore) {
    }
    return mode;
  }

  @Override
  public boolean isSwiping() {
    boolean isSwiping = false;
    // Once a read has failed, reflection is skipped and false is returned.
    if (this.canReadDataChanged) {
      try {
        // The result is AdapterView's private mDataChanged, read by reflection.
        Field field = AdapterView.class.getDeclaredField("mDataChanged");
        field.setAccessible(true);
        isSwiping = field.getBoolean(this);
      } catch (Exception ignore) {
        this.canReadDataChanged = false;
      }
    }
    return isSwiping;
  }

  /**
   * Reports the helper's flag, which setSupportNestedScrollingEnabled may change independently of
   * the platform flag.
   */
  public boolean isAbsorbing() {
    return absorber.isNestedScrollingEnabled();
  }

  @Override
  public void setSupportNestedScrollingEnabled(boolean enabled) {
    absorber.setSupportNestedScrollingEnabled(enabled);
  }

  @Override
  public int getSupportNestedScrollAxes() {
    return absorber.getSupportNestedScrollAxes();
  }

  /**
   * Each helper* method passes one nested-scroll call to the helper and returns its answer; the
   * platform overrides below use them.
   */
  public boolean helperPreFling(float velocityX, float velocityY) {
    return absorber.dispatchNestedPreFling(velocityX, velocityY);
  }

  public boolean helperFling(float velocityX, float velocityY, boolean consumed) {
    return absorber.dispatchNestedFling(velocityX, velocityY, consumed);
  }

  public boolean helperPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    return absorber.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
  }

  public boolean helperScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
    return absorber.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
  }

  public boolean helperNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
    return absorber.onNestedFling(target, velocityX, velocityY, consumed);
  }

  public void helperNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    absorber.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
  }

  public void helperStopNestedScroll(View target) {
    absorber.onStopNestedScroll(target);
  }

  public void helperNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
    absorber.onNestedScrollAccepted(child, target, nestedScrollAxes);
  }

  public boolean helperStartNestedScroll(View child, View target, int nestedScrollAxes) {
    return absorber.onStartNestedScroll(child, target, nestedScrollAxes);
  }

  public boolean helperStartScroll(int nestedScrollAxes) {
    return absorber.startNestedScroll(nestedScrollAxes);
  }

  /**
   * Called by stopNestedScroll to end the helper's scroll.
   */
  @Override
  public void cancelNestedScroll() {
    absorber.cancelNestedScroll();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // super's intercept decision is computed first and handed to the helper, whose result decides
    // interception.
    return absorber.onTouchEvent(ev, super.onInterceptTouchEvent(ev));
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev, boolean superResult) {
    return absorber.onTouchEvent(ev, superResult);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // super handles the event first. The helper then gets the event, the current scrollY and
    // super's result, and returns the final answer.
    return absorber.onTouchEventAt(ev, getScrollY(), super.onTouchEvent(ev));
  }

  @Override
  public boolean onTouchEventAt(MotionEvent ev, int where, boolean superResult) {
    return absorber.onTouchEventAt(ev, where, superResult);
  }

  @Override
  public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    // The request is recorded by both the platform and the helper.
    super.requestDisallowInterceptTouchEvent(disallowIntercept);
    absorber.requestDisallowInterceptTouchEvent(disallowIntercept);
  }

  @Override
  public void setAbsorberId(int absId, int flags) {
    absorber.setAbsorberId(absId, flags);
  }

  @Override
  public int getAbsorberId() {
    return absorber.getAbsorberId();
  }

  @Override
  public View getAbsorber() {
    return absorber.getAbsorber();
  }

  @Override
  public int getMaxHideOffset() {
    return absorber.getMaxHideOffset();
  }

  @Override
  public View getActionBarHidingView() {
    return absorber.getActionBarHidingView();
  }

  @Override
  public void setNestedScrollFactor(float scale) {
    absorber.setNestedScrollFactor(scale);
  }

  @Override
  public float getNestedScrollFactor() {
    return absorber.getNestedScrollFactor();
  }

  /**
   * True with no children. Otherwise it is true only at the top edge with a positive clamped
   * offset, or at the bottom edge with a negative one. Example: height 400, no padding, last row
   * visible with bottom 400, nextVel -50 gives offset -50 and atBottom, so true.
   */
  @Override
  public boolean canSwipe(int currentVel, int nextVel) {
    final int childCount = getChildCount();
    if (childCount == 0) {
      return true;
    }
    final int firstTop = getChildAt(0).getTop();
    final int lastBottom = getChildAt(childCount - 1).getBottom();
    final int contentHeight = getHeight() - getPaddingBottom() - getPaddingTop();
    final int offset;
    // Limits nextVel to one pixel less than the content height either way; content 400 with
    // nextVel 1000 gives 399.
    if (nextVel < 0) {
      offset = Math.max(-(contentHeight - 1), nextVel);
    } else {
      offset = Math.min(contentHeight - 1, nextVel);
    }
    final int firstPosition = getFirstVisiblePosition();
    // Position 0 is first visible and its top sits at or below the list's top padding.
    final boolean atTop = firstPosition == 0 &&
      firstTop >= getListPaddingTop() && offset >= 0;
    // The last adapter row is visible and its bottom is within the bottom padding.
    final boolean atBottom = firstPosition + childCount == getCount() &&
      lastBottom <= getHeight() - getListPaddingBottom() && offset <= 0;
    // An offset of zero always yields false.
    return (atTop || atBottom) && offset != 0;
  }

  /**
   * Adapter position under y, or the last visible position when y falls past every child; -1 when
   * empty. Example: first visible 4, five children, y below all gives 8.
   */
  @Override
  public int getChildWidth(int y) {
    final int childCount = getChildCount();
    if (childCount == 0) return -1;
    int pos = getChildOffset(y);
    if (pos == -1) pos = getFirstVisiblePosition() + childCount - 1;
    return pos;
  }

  @Override
  public int getChildOffset(int y) {
    int childCount = getChildCount();
    if (childCount > 0) {
      // Normal lists take the first child whose bottom is at or below y; bottoms 50, 120 with
      // first visible 3 and y 60 give 4. Bottom-stacked lists search upward for the first top at
      // or above y.
      if (!isStackFromBottom()) {
        for (int i = 0; i < childCount; ++i) {
          if (y <= getChildAt(i).getBottom()) {
            return i + getFirstVisiblePosition();
          }
        }
      } else {
        for (int i = childCount - 1; i >= 0; --i) {
          if (y >= getChildAt(i).getTop()) {
            return i + getFirstVisiblePosition();
          }
        }
      }
    }
    return -1;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean startNestedScroll(int axes) {
    // Returns super's answer and discards the helper's.
    boolean b = super.startNestedScroll(axes);
    helperStartScroll(axes);
    return b;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void stopNestedScroll() {
    super.stopNestedScroll();
    // The helper is cancelled once the platform scroll stops.
    cancelNestedScroll();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
    // The helper is notified of each offered nested scroll, but acceptance follows super only.
    boolean b = super.onStartNestedScroll(child, target, nestedScrollAxes);
    helperStartNestedScroll(child, target, nestedScrollAxes);
    return b;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onStopNestedScroll(View target) {
    super.onStopNestedScroll(target);
    helperStopNestedScroll(target);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onNestedScrollAccepted(View child, View target, int axes) {
    super.onNestedScrollAccepted(child, target, axes);
    helperNestedScrollAccepted(child, target, axes);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    // The helper hears the child's scroll before super processes it.
    helperNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
    // The helper's result is discarded; super answers the child.
    helperNestedFling(target, velocityX, velocityY, consumed);
    return super.onNestedFling(target, velocityX, velocityY, consumed);
  }

  /**
   * Pre-fling goes to super alone; this class defines no onNestedPreScroll override.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
    return super.onNestedPreFling(target, velocityX, velocityY);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void setNestedScrollingEnabled(boolean enabled) {
    // Creates the helper if needed, since the View constructor may call this first.
    initHelper();
    super.setNestedScrollingEnabled(enabled);
    setSupportNestedScrollingEnabled(enabled);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
    // After super dispatches, the helper gets the same values; super's result is returned.
    boolean b = super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    helperScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    return b;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    boolean b = super.dispatchNestedFling(velocityX, velocityY, consumed);
    helperFling(velocityX, velocityY, consumed);
    return b;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    // Only super is called; dy is scaled by the nested scroll factor and rounded up. With factor
    // 2, dy 3 gives 6; with factor 0.3, dy -5 gives ceil(-1.5) = -1. The helper is not notified.
    return super.dispatchNestedPreScroll(dx,
      (int) Math.ceil(absorber.getNestedScrollFactor() * dy), consumed, offsetInWindow);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    boolean b = super.dispatchNestedPreFling(velocityX, velocityY);
    helperPreFling(velocityX, velocityY);
    return b;
  }

  /**
   * An IndexOutOfBoundsException raised while children are drawn is caught, so that frame's
   * drawing stops early.
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    try {
      super.dispatchDraw(canvas);
    } catch (IndexOutOfBoundsException ignore) {
    }
  }

  /**
   * Any exception from super's restore is caught; whatever had not yet been restored keeps its
   * current value.
   */
  @Override
  public void onRestoreInstanceState(Parcelable state) {
    try {
      super.onRestoreInstanceState(state);
    } catch (Exception e) {
    }
  }
}
