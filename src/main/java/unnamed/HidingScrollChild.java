package unnamed;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Provides methods for a child to interact with its hiding scroll parent.
 */
public abstract class HidingScrollChild implements NestedAbsorber {
	final protected ViewGroup scrollChild;

	protected ViewParent nestedScrollParent;
	protected ViewParent nestedScrollAncestor;
	protected View hidingViewCache = null;
	protected float nestedScrollFactor = 1.0f;
	protected View absorberCache = null;

	protected @IdRes int absorberId = 0;
	protected int absorberLookupFailures = 0;
	protected int absorberOffset = 5;

	/**
	 * Provides methods for a child to interact with its hiding scroll parent.
	 * @param scrollChild The child view.
	 */
	public HidingScrollChild(ViewGroup scrollChild) {
		this.scrollChild = scrollChild;
	}

	/**
	 * Finds the view hidden by the nearest hiding-enabled ancestor and caches it.
	 * @return The hiding view, or null if no hiding-enabled ancestor exists.
	 */
	@Override
	public View getActionBarHidingView() {
		if(hidingViewCache != null) return hidingViewCache;


		ViewGroup group = nestedScrollAncestor instanceof ViewGroup ? (ViewGroup) nestedScrollAncestor : null;
		if(group == null) {
			for(ViewParent p = scrollChild.getParent(); p != null; p = p.getParent()) {
				if(p instanceof HidingScrollParent) {
					if(((HidingScrollParent) p).isHidingEnabled()) {
						group = (ViewGroup) p;
						break;
					}
				} else if(p instanceof ViewGroup && NestedScrollParentBase.isHidingEnabled((ViewGroup) p)) {
					group = (ViewGroup) p;
					break;
				}
			}
		}

		return hidingViewCache = group == null ? null : NestedScrollParentBase.findHidingView(group);
	}

	/**
	 * Gets the nested absorber. The lookup by id is given up after three failed attempts in a row.
	 * @return The dummy view to use as an absorber.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public View getAbsorber() {
		if(absorberCache != null) return absorberCache;
		if(absorberId == 0 || absorberLookupFailures >= 3) return null;
		final View v = scrollChild.findViewById(absorberId);
		if(v == null) {
			++absorberLookupFailures;
		} else {
			absorberLookupFailures = 0;
		}
		return absorberCache = v;
	}

	/**
	 * Gets the maximum hide offset.
	 * @return Maximum hide offset.
	 */
	@Override
	public int getMaxHideOffset() {
		if((scrollChild instanceof ScrollView && scrollChild.getScrollY() == 0)
				|| (scrollChild instanceof ListView && ((ListView) scrollChild).getFirstVisiblePosition() == 0
				&& (scrollChild.getChildCount() == 0 || scrollChild.getChildAt(0) == null || scrollChild.getChildAt(0).getTop() <= scrollChild.getPaddingTop()))) return 0;

		final HidingScrollParent parent = findHidingParent();

		if(parent == null) return Integer.MAX_VALUE;

		final View absorber = getAbsorber();
		if(absorber == null) return Integer.MAX_VALUE;

		final int h1;
		return (h1 = (int) KeyboardUtils.mapPoints(new float[] {0.0f, absorber.getHeight()}, absorber, scrollChild)[1]) <= 0 ? Integer.MAX_VALUE : parent.getMaxHideOffsetIncludingChildren() - h1;
	}

	/**
	 * Finds the parent view that implements {@link HidingScrollParent}.
	 * @return An {@link HidingScrollParent} containing the {@link #scrollChild}, or null if none exists.
	 */
	public HidingScrollParent findHidingParent() {
		final HidingScrollParent parent;
		for(ViewParent p = scrollChild.getParent();p != null;p = p.getParent()) {
			if(p instanceof HidingScrollParent && ((HidingScrollParent) p).isHidingEnabled()) {
				parent = (HidingScrollParent) p;
				return parent;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		if(!getNestedScrollState() || nestedScrollParent == null) return false;

		if(nestedScrollParent instanceof HidingScrollParent) {
			return ((HidingScrollParent) nestedScrollParent).onNestedFlingChild(scrollChild, velocityX, velocityY, consumed);
		} else if(nestedScrollParent instanceof ViewGroup) {
			return NestedScrollHelper.onNestedFling((ViewGroup) nestedScrollParent, scrollChild, velocityX, velocityY, consumed);
		}

		return false;
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		if(!getNestedScrollState() || nestedScrollParent == null) return false;

		if(nestedScrollParent instanceof HidingScrollParent) {
			return ((HidingScrollParent) nestedScrollParent).onNestedPreFling2(scrollChild, velocityX, velocityY);
		} else if(nestedScrollParent instanceof ViewGroup) {
			return NestedScrollHelper.onNestedPreFling((ViewGroup) nestedScrollParent, scrollChild, velocityX, velocityY);
		}

		return false;
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int axes) {
		return (View.SCROLL_AXIS_VERTICAL & axes) != 0;
	}

	@Override
	public void onNestedScrollAccepted(View child, View target, int axes) {
		startNestedScrollOnParent(View.SCROLL_AXIS_VERTICAL);
	}

	@Override
	public void onStopNestedScroll(View child) {
		stopNestedScrollOnParent();
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		if(!consumed) {
			nestedScrollBy((int) velocityY);
			return true;
		}
		return false;
	}

	@Override
	public boolean startNestedScroll(int axes) {
		if(nestedScrollParent != null) return true;

		if(!getNestedScrollState()) return false;

		absorberCache = null;
		hidingViewCache = null;
		boolean supportScrollParent = false;
		ViewParent parent = scrollChild.getParent();
		View child = scrollChild;

		// the first ancestor accepting the scroll becomes the nested scroll parent; after it, the first accepting ancestor with hiding enabled is kept as the hiding ancestor
		for(;parent != null;child = parent instanceof View ? (View) parent : child, parent = parent.getParent()) {
			if(parent instanceof HidingScrollParent) {
				final HidingScrollParent temp = (HidingScrollParent) parent;
				if(temp.onStartNestedScrollChild(child, scrollChild, axes)) {
					if(supportScrollParent) {
						if(temp.isHidingEnabled()) {
							nestedScrollAncestor = parent;
							break;
						}
					} else {
						nestedScrollParent = parent;
						temp.onNestedScrollAcceptedChild(child, scrollChild, axes);
						supportScrollParent = true;
					}
				}
			} else if(parent instanceof ViewGroup) {
				final ViewGroup temp2 = (ViewGroup) parent;
				if(NestedScrollHelper.onStartNestedScroll(temp2, child, scrollChild, axes)) {
					if(supportScrollParent) {
						if(NestedScrollParentBase.isHidingEnabled(temp2)) {
							nestedScrollAncestor = parent;
							break;
						}
					} else {
						nestedScrollParent = parent;
						NestedScrollHelper.onNestedScrollAccepted(temp2, child, scrollChild, axes);
						supportScrollParent = true;
					}
				}
			}
		}

		return supportScrollParent;
	}

	@Override
	public void cancelNestedScroll() {
		if(nestedScrollParent != null) {
			if(nestedScrollParent instanceof HidingScrollParent) {
				((HidingScrollParent) nestedScrollParent).onStopNestedScrollChild(scrollChild);
			} else if(nestedScrollParent instanceof ViewGroup) {
				NestedScrollHelper.onStopNestedScroll((ViewGroup) nestedScrollParent, scrollChild);
			}
			nestedScrollParent = null;
			nestedScrollAncestor = null;
			absorberCache = null;
			hidingViewCache = null;
		}
	}

	/**
	 * Starts nested scrolling through the child view if it is a {@link NestedAbsorber}, otherwise through this object.
	 * @param axes The nested scroll axes.
	 * @return true if a parent accepted the nested scroll.
	 */
	protected boolean startNestedScrollOnParent(int axes) {
		if(scrollChild instanceof NestedAbsorber) {
			return ((NestedAbsorber) scrollChild).startNestedScroll(axes);
		} else {
			return startNestedScroll(axes);
		}
	}

	/**
	 * Stops nested scrolling through the child view if it is a {@link NestedAbsorber}, otherwise through this object.
	 */
	protected void stopNestedScrollOnParent() {
		if(scrollChild instanceof NestedAbsorber) {
			((NestedAbsorber) scrollChild).cancelNestedScroll();
		} else {
			cancelNestedScroll();
		}
	}

	/**
	 * Checks the nested scroll target state through the child view if it is a {@link NestedAbsorber}, otherwise through this object.
	 * @return true if nested scrolling may be dispatched.
	 */
	protected boolean getNestedScrollState() {
		if(scrollChild instanceof NestedAbsorber) {
			return ((NestedAbsorber) scrollChild).isNestedScrollingEnabled();
		} else {
			return isNestedScrollingEnabled();
		}
	}

	/**
	 * Gets the supported nested scroll axes through the child view if it is a {@link NestedAbsorber}, otherwise through this object.
	 * @return The supported nested scroll axes.
	 */
	protected int getNestedScrollAxesOfParent() {
		if(scrollChild instanceof NestedAbsorber) {
			return ((NestedAbsorber) scrollChild).getSupportNestedScrollAxes();
		} else {
			return getSupportNestedScrollAxes();
		}
	}

	/**
	 * Gets how far the first child extends beyond the padded height of the {@link #scrollChild}.
	 * @return The scrollable range of the child.
	 */
	protected int getScrollRange() {
		if(scrollChild.getChildCount() > 0) {
			return Math.max(0, scrollChild.getChildAt(0).getHeight() - (scrollChild.getHeight() - scrollChild.getPaddingBottom() - scrollChild.getPaddingTop()));
		}
		return 0;
	}

	/**
	 * Dispatches a nested pre-fling and, if that is not consumed, a nested fling; the fling counts as
	 * consumed when the child can still scroll in that direction.
	 * @param dy The vertical amount.
	 */
	public void nestedScrollBy(int dy) {
		final boolean canScroll = (scrollChild.getScrollY() > 0 || dy > 0) && (scrollChild.getScrollY() < getScrollRange() || dy < 0);
		if(!dispatchNestedPreFling(0.0f, dy)) {
			dispatchNestedFling(0, dy, canScroll);
		}
	}


	/**
	 * Sets the event absorber ID.
	 * @param absorberId The resource IdRes of the event absorber.
	 * @param absorberOffset The offset of the event absorber.
	 */
	@Override
	public void setAbsorberId(@IdRes int absorberId, int absorberOffset) {
		this.absorberId = absorberId;
		this.absorberOffset = absorberOffset;
		absorberCache = null;
	}

	/**
	 * Gets the current event absorber ID.
	 * @return ID of the current event absorber.
	 */
	@Override
	public int getAbsorberId() {
		return absorberId;
	}

	/**
	 * Sets the factor used to multiply nested scrolling by.
	 * @param factor Factor used to multiply nested scrolling by.
	 */
	@Override
	public void setNestedScrollFactor(float factor) {
		nestedScrollFactor = factor;
	}

	/**
	 * Gets the factor used to multiply nested scrolling by.
	 * @return Factor used to multiply nested scrolling by.
	 */
	@Override
	public float getNestedScrollFactor() {
		return nestedScrollFactor;
	}

	@Override
	public String toString() {
		return nestedScrollParent == null ? "NestedScrollChildB { " + scrollChild.getClass().getSimpleName() + " }"
				: "NestedScrollChildB { " + scrollChild.getClass().getSimpleName() + ", nested scrolling accepted by " + nestedScrollParent + " }";
	}
}
