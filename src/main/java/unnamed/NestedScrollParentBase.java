/*
 * Hides a chosen view inside a host ViewGroup by translating it upward while nested content
 * scrolls, and clips it so the part that has scrolled off is not drawn. Scroll events from a child
 * arrive through onStartNestedScrollChild, onNestedScroll2 and onStopNestedScrollChild. Each
 * consumed delta is accumulated, clamped against the ancestors' maximum hide offset and applied
 * through setHideOffset, and the same events are forwarded to the first ancestor that accepts the
 * nested scroll. Parents and children are linked through visibilityListener, and offsets are
 * summed and capped along that chain. The offsetUpdater runnable reposts itself to keep offsets
 * and fades in sync after scrolling ends, and static helpers do the same work for plain views
 * through a HidingViewHelper stored in the view's tag.
 */
package unnamed;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.OverScroller;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.support.widgets.ToolbarParentLayout;
import com.bralatia.base.widgets.MyViewPager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for nested scrolling parents that hide a view by translating it
 * while the nested content scrolls.
 */
public abstract class NestedScrollParentBase implements HidingScrollParent, SystemUiCallback, HideStateListener {

	/**
	 * From API 12.
	 */
	public static final boolean hasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	/**
	 * From API 21.
	 */
	public static final boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	/**
	 * Process-wide registry shared by every instance; entries stay until removeListener is called,
	 * so a parent that is never removed stays reachable and keeps receiving the dispatches below.
	 */
	public static Set<HidingScrollParent> listeners = new HashSet<>(3);

	/**
	 * Registers a parent for activity change and pause notifications.
	 *
	 * @param listener to add.
	 */
	public static void addListener(HidingScrollParent listener) {
		// Set semantics mean adding the same parent twice still gives one notification per
		// dispatch.
		listeners.add(listener);
	}

	public static void removeListener(HidingScrollParent listener) {
		listeners.remove(listener);
	}

	/**
	 * Re-binds every registered parent to the new activity; each one, if it has a hiding view,
	 * resets the background alpha and shows that view immediately.
	 */
	public static void dispatchActivityChanged(AppCompatActivity activity) {
		for (HidingScrollParent listener : listeners) {
			listener.attachToActivity(activity);
		}
	}

	/**
	 * On pause, every registered parent is forced back to its fully shown state through show().
	 */
	public static void dispatchPause() {
		for (HidingScrollParent listener : listeners) {
			listener.show();
		}
	}

	/**
	 * Parent view whose callbacks, lookups and posted runnables this object drives; it is fixed
	 * for the object's lifetime.
	 */
	protected final ViewGroup host;
	/**
	 * Cached view that is translated to hide; it may be null while only hidingViewId is known, in
	 * which case getHidingView resolves it lazily.
	 */
	protected View hidingView;
	/**
	 * Explicitly assigned absorber; when null, getNestedAbsorber searches the host's subtree on
	 * every call instead.
	 */
	protected View nestedAbsorber = null;
	protected Activity activity = null;
	protected View nestedScrollTarget;
	protected View nestedScrollChild;
	/**
	 * Stays at 0 while no child scroll is accepted and becomes 1 in onNestedScrollAcceptedChild;
	 * computeHideOffset uses it to choose the fade mode (3 when idle, 0 while scrolling).
	 */
	protected int scrollState;
	protected int scrollInProgress = 0;
	protected OverScroller scroller;
	protected boolean flinging;
	/**
	 * Bit flags read by the accessors below: 1 enables clipping while scrolling up, 2 enables
	 * activity action bar alpha handling, 4 lets clampOffset go below zero, 8 disables snapping,
	 * 0x10 marks hiding as enabled, 0x20 pins the view at its maximum offset.
	 */
	protected int hideFlags = 0;
	/**
	 * Running hide offset for the current gesture; it is seeded from getHideOffset when a scroll
	 * is accepted and grows by each consumed dy.
	 */
	protected int accumulatedOffset = 0;
	protected boolean hideOnContentScroll = false;
	/**
	 * Zero is the "no view id" marker; getHidingView and findHidingView skip the lookup when the
	 * id is zero.
	 */
	protected int pendingOffset = 0;
	@IdRes
	protected int hidingViewId = 0;
	/**
	 * Last result of getBottomOffset seen by updateHidingOffset; -1 means no previous value.
	 */
	protected int lastOffset = -1;
	protected int sameOffsetCount = 0;
	/**
	 * Reused clip rectangle.
	 */
	protected final Rect clipRect = new Rect();
	/**
	 * Delayed offset runnable; while it is non-null no further one is posted, and it is cleared
	 * only by cancelPendingOffset or restartOffsetUpdates.
	 */
	protected Runnable pendingHide = null;

	/**
	 * Posted repeatedly (once per frame on API 16+) to re-run offset synchronisation; it is always
	 * removed before being reposted so at most one copy is queued by the paths that do so.
	 */
	protected final Runnable offsetUpdater = new ReleaseRunnable(this);

	HideStateListener visibilityListener = null;
	/**
	 * Defaults to this object, so start and stop hiding callbacks reach this instance's own
	 * handlers first.
	 */
	SystemUiCallback listener = this;
	private View.OnSystemUiVisibilityChangeListener systemUiListener = null;
	protected ViewParent nestedScrollParent = null;
	/**
	 * Guards startNestedScrollParent so the ancestor search runs at most once per gesture; it is
	 * cleared in onStopNestedScrollChild.
	 */
	private boolean nestedScrollStarted = false;
	ViewPropertyAnimator offsetAnimator = null;
	/**
	 * From API 11.
	 */
	@SuppressLint("NewApi")
	final Animator.AnimatorListener animatorListener =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					? new HideAnimatorListener(this)
					: null;

	/**
	 * Android classes used below depend on the API level, so each optional feature is installed
	 * only when the running platform has it.
	 */
	public NestedScrollParentBase(ViewGroup host) {
		this.host = host;
		scroller = new OverScroller(host.getContext());

		// System UI visibility listening from v11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			systemUiListener = new SystemUiVisibilityHandler(this);
			// This listener is replaced later if installSystemUiListener runs, because a view
			// holds only one system UI visibility listener.
			this.host.setOnSystemUiVisibilityChangeListener(systemUiListener);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Drops the queued updater so it never runs against a detached host; the cached view is
		// released but hidingViewId is kept so getHidingView can resolve the view again after
		// reattaching.
		host.removeCallbacks(offsetUpdater);
		hidingView = null;
	}

	@Override
	public void onStartHiding() {
		if (visibilityListener != null) visibilityListener.onStartHiding();
	}

	@Override
	public void onStopHiding() {
		// Removing before posting keeps only one pending updater, so repeated stop events do not
		// stack several update loops.
		host.removeCallbacks(offsetUpdater);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			host.postOnAnimation(offsetUpdater);
		} else {
			host.post(offsetUpdater);
		}

		if (visibilityListener != null) visibilityListener.onStopHiding();
	}

	@Override
	public void onOffsetChanged(int toOffset) {
		updateHidingOffset();
		if (visibilityListener != null) visibilityListener.onOffsetChanged(toOffset);
	}

	@Override
	public void onAnimationsFinished() {
		restartOffsetUpdates();
		if (visibilityListener != null) visibilityListener.onAnimationsFinished();

	}

	@Override
	public void onHideEnd() {
		// The null check keeps only one delayed hide queued; the 100 ms delay lets the current
		// frame settle before moving to the full action bar hide offset.
		if (pendingHide == null) {
			//Offset is negatively oriented.
			int offset = -ToolbarUtils.getActionBarHideOffset2(host.getContext());
			pendingHide = new OffsetRunnable(this, offset);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				host.postOnAnimationDelayed(pendingHide, 100);
			} else {
				host.postDelayed(pendingHide, 100);
			}
		}

		if (visibilityListener != null) visibilityListener.onHideEnd();
	}

	/**
	 * Restarts offset updates once for each ViewPagerFragment whose pager is a MyViewPager; each
	 * restart cancels the previous post, so only one updater stays queued. Non-fragment contexts
	 * skip straight to the listener callback.
	 */
	protected void refreshForPagerFragments() {
		Context context = host.getContext();
		if (context instanceof FragmentActivity) {
			FragmentActivity actv = (FragmentActivity) context;
			List<Fragment> frags = actv.getSupportFragmentManager().getFragments();
			for (Fragment f : frags) {
				if (f instanceof ViewPagerFragment) {
					ViewPagerFragment pf = (ViewPagerFragment) f;
					if (pf.getPager() instanceof MyViewPager) {
						restartOffsetUpdates();
					}
				}
			}
		}

		if (visibilityListener != null) visibilityListener.onAnimationsFinished();
	}

	/**
	 * @param child to interrogate.
	 * @return whether hiding is enabled for the child, read from the child itself
	 * if it is a {@link HidingScrollParent}, otherwise from its nested scroll state.
	 */
	public static boolean isHidingEnabled(ViewGroup child) {
		// Delegates to the child when it implements the interface; otherwise the answer comes from
		// the tag-stored helper's hide suppression state.
		return child instanceof HidingScrollParent
				? ((HidingScrollParent) child).isHidingEnabled()
				: NestedScrollHelper.getNestedScrollState(child).isHideSuppressed();
	}

	/**
	 * Will invoke the method in a wrapping {@link HidingScrollParent}, if available,
	 * otherwise reading the translation of the stored hiding view.
	 *
	 * @param child to interrogate.
	 * @return the hide offset of the child.
	 */
	public static int getViewHideOffset(View child) {
		// Hide offset is the negated Y translation, e.g. a view translated to -30 px reports 30; a
		// child with no hiding view reports 0.
		int hideOffset;
		if (child instanceof HidingScrollParent) {
			hideOffset = ((HidingScrollParent) child).getHideOffset();
		} else {
			View view = getScrollData(child).hidingView;
			hideOffset = view == null
					? 0
					: (int) -ViewCompatFactory.impl.getTranslationY(view);
		}
		return hideOffset;
	}

	/**
	 * Plain views go through their tag-stored helper; the offset is clamped to [0, view height],
	 * e.g. height 56 with a request of 80 gives 56 and a request of -10 gives 0, and the clamped
	 * value is what the listener receives.
	 */
	static void setViewHideOffset(View child, int newHideOffset) {
		if (child instanceof HidingScrollParent) {
			((HidingScrollParent) child).setHideOffset(newHideOffset);
		} else {
			// The helper is created on demand, so calling this on any view attaches scroll data to
			// its tag.
			final HidingViewHelper v = getScrollData(child);
			if (v.hidingView != null) {
				int clamped = Math.max(0, Math.min(newHideOffset, v.hidingView.getHeight()));
				// Move the hiding view up by the clamped offset.
				ViewCompatFactory.impl.setTranslationYAnimated(v.hidingView, -clamped, false);

				// Clipping is applied only while the helper reports the view as showing; otherwise
				// only the translation changes.
				if (v.isShowing())
					setViewClipOffset(v.hidingView, -clamped);

				// A companion effect view, when present, is moved and clipped in step with the
				// hiding view so the two stay aligned.
				EffectManager effect = EffectManager.from(child, true);
				if (effect != null) {
					ViewCompatFactory.impl.setTranslationYAnimated(effect.getView(), -clamped, false);
					if (v.isShowing()) {
						setViewClipOffset(effect.getView(), -clamped);
					}
				}

				// If hiding is suppressed, clear the overlay alpha.
				if (v.isHideSuppressed() && v.activity != null) {
					// The overlay may be either a Drawable or a View, so both shapes are handled;
					// any other result is ignored.
					Object ov = ToolbarUtils.findOverlayDrawable(v.activity, null);
					if (ov instanceof Drawable)
						((Drawable) ov).setAlpha(0);
					else if (ov instanceof View)
						ViewCompatFactory.impl.setViewAlpha((View) ov, 0);
				}

				// The listener receives the clamped offset, not the requested one.
				if (v.visibilityListener != null)
					v.visibilityListener.onOffsetChanged(clamped);
			}
		}
	}

	static void setViewVisibilityListener(View v, HideStateListener l) {
		HidingViewHelper sd = getScrollData(v);
		sd.visibilityListener = l;
	}

	/**
	 * Set the clip dimensions for the given view.
	 * This method sets the rectangle height to the target
	 * view height.
	 *
	 * @param target    to which to apply the clip offset.
	 * @param newOffset to apply to set the clip height.
	 */
	protected static void setViewClipOffset(View target, float newOffset) {
		// Views implementing the interface handle clipping themselves through onFling; others are
		// clipped here only on API 18+, where setClipBounds exists.
		if (target instanceof HidingScrollParent) {
			((HidingScrollParent) target).onFling(newOffset);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if(newOffset < 0) {
					HidingViewHelper sd = getScrollData(target);
					// The top of the clip is the hidden height, capped one pixel short of the full
					// height; e.g. height 56 with offset -20 clips rows 0–19, and offset -80
					// leaves only the last row visible.
					int t = Math.min(target.getHeight() - 1, -(int) newOffset);
					sd.rect.set(0, t, target.getWidth(), target.getHeight());
					target.setClipBounds(sd.rect);
				} else
					target.setClipBounds(null);
			}
		}
	}

	/**
	 * @return the hiding view of the group, looked up by its id if not yet known.
	 */
	public static View findHidingView(ViewGroup v) {
		// Lookup results for plain views are cached in the helper, so the id search runs only
		// until the view is found.
		if (v instanceof HidingScrollParent) {
			return ((HidingScrollParent) v).getHidingView();
		} else {
			HidingViewHelper sd = getScrollData(v);
			return sd.hidingView != null
					? sd.hidingView
					: sd.hidingViewId == 0
					? null
					: (sd.hidingView = v.findViewById(sd.hidingViewId));
		}
	}

	/**
	 * @param view The nested child requesting the offset.
	 * @return the negative hide offset; when hiding is not enabled, the offset
	 * is clamped and applied first.
	 */
	@Override
	public int getBottomOffset(View view) {
		// With hiding enabled, the current offset is simply negated; otherwise the current offset
		// is clamped for this view, applied, and the fades are recomputed before the negated
		// clamped value is returned.
		int newOffset;
		if (isHidingEnabled()) {
			newOffset = -getHideOffset();
		} else {
			int oneHundred = clampOffsetForView(view, getHideOffset());

			setHideOffset(oneHundred);
			computeHideOffset(view);
			newOffset = -oneHundred;
		}
		return newOffset;
	}

	@Override
	public int clampHideOffset(int y) {
		return clampOffsetForView(getHidingView(), y);
	}

	/**
	 * Clamps the offset only when a view is given.
	 */
	private int clampOffsetForView(View view, int calculated) {
		// A null view skips clamping entirely and returns the input unchanged.
		return view != null
				? computeClampedOffset(view, calculated)
				: calculated;
	}

	/**
	 * When hiding is enabled, the result is 0 if a chained child parent reports a negative offset,
	 * or if the absorber's bottom (mapped into host coordinates) is within 10 px of the toolbar
	 * layout's total maximum; otherwise the input passes through.
	 */
	private int computeClampedOffset(View interacting, int calculated) {
		int result;
		if (isHidingEnabled()) {
			if (visibilityListener instanceof NestedScrollParentBase) {
				if (((NestedScrollParentBase) visibilityListener).getHideOffset() < 0) {
					return 0;
				}

				ToolbarParentLayout layout = findToolbarLayout();
				// Check whether the nested absorber is sufficiently absorbed.
				View absorber = getNestedAbsorber();
				if (absorber != null) {
					float[] position = KeyboardUtils.mapPoints(new float[] {0f, absorber.getHeight()}, absorber, host);
					int viewY = (int) position[1];
					if (layout != null && viewY >= layout.getMaxHideOffsetIncludingChildren() - 10)
						return 0;
				}
			}
			result = calculated;
		} else {
			// Without hiding enabled, the toolbar layout's own hide offset takes priority whenever
			// it is positive.
			ToolbarParentLayout layout = findToolbarLayout();

			//Default to the toolbar value if possible.
			int offset = layout == null ? 0 : layout.getActionBarHideOffset();
			int maxOffset = getMaxHideOffsetFor(host);
			// Upper bound is the smaller of the toolbar offset and the host's maximum, so with a
			// toolbar offset of 0 the result here cannot exceed 0.
			int min = Math.min(offset, maxOffset);

			View absorber = getNestedAbsorber();
			if (offset > 0) {
				result = offset;
			} else if (absorber == null) {
				// Limit the hide offset for this view.
				result = Math.max(Math.min(calculated, min), offset);
			} else {
				// The absorber's bottom edge is mapped into host coordinates to judge how far it
				// has scrolled up.
				float[] position =
						KeyboardUtils.mapPoints(new float[]{0, absorber.getHeight()}, absorber, host);
				int viewY = (int) position[1];
				if (viewY >= offset) {
					// Example: toolbar offset 0, max 100, interacting height 56, absorber bottom
					// at 200 gives min(0, 56 + 100 - 200) = -44.
					result = Math.min(min, interacting.getHeight() + maxOffset - viewY);
				} else {
					// Limit the hide offset for this view.
					result = Math.max(Math.min(calculated, min), offset);
				}
			}
		}
		return result;
	}

	/**
	 * @param v to interrogate.
	 * @return the nested scroll data kept in the view's tag, created if missing.
	 */
	protected static HidingViewHelper getScrollData(View v) {
		// One helper per view is stored under a fixed tag key; any other object found under that
		// key is replaced by a new helper.
		Object tag = v.getTag(ViewIds.tag_nested_scroll_data);
		HidingViewHelper sd;
		if (tag instanceof HidingViewHelper)
			sd = (HidingViewHelper) tag;
		else
			v.setTag(ViewIds.tag_nested_scroll_data, sd = new HidingViewHelper(v));
		return sd;
	}

	/**
	 * Bit 1 of hideFlags; when set, setHideOffset also clips the hiding and effect views.
	 */
	public boolean isScrollingUp() {
		return (hideFlags & 1) == 1;
	}

	@Override
	public boolean isHidingEnabled() {
		// Bit 0x10 must be set exactly; other bits do not affect the result.
		return (hideFlags & 0x10) == 16;
	}

	/**
	 * Snapping is allowed unless bit 8 is set.
	 */
	public boolean canSnapToOffset() {
		return (hideFlags & 8) != 8;
	}

	@Override
	public boolean onStartNestedScrollChild(View source, View target, int nestedScrollAxes) {
		// Only accept vertical scrolling while visible and hiding on content scroll.
		boolean result = false;
		// Only vertical scrolls on a visible host can be accepted, and then only when
		// hide-on-content-scroll is on.
		if ((View.SCROLL_AXIS_VERTICAL & nestedScrollAxes) != 0 && host.getVisibility() == View.VISIBLE) {
			result = hideOnContentScroll;
		}

		// The ancestor search runs even when this parent declines, so outer parents can still take
		// part in the gesture.
		if (nestedScrollParent == null && !nestedScrollStarted) {
			nestedScrollStarted = startNestedScrollParent(nestedScrollAxes);
		}

		if (result) {
			onNestedScrollAcceptedChild(source, target, nestedScrollAxes);
		}

		return result;
	}

	@Override
	public void onNestedScrollAcceptedChild(View source, View target, int nestedScrollAxes) {
		// The target becomes both the active target (cleared at stop) and the last child (kept for
		// getTopMaxHideOffset).
		nestedScrollChild = nestedScrollTarget = target;
		// Seeding from the current translation makes the gesture continue from where the view
		// already sits instead of jumping back to zero.
		this.accumulatedOffset = getHideOffset();
		// Pending show or hide snaps and running animations are cancelled so they don't fight the
		// gesture.
		cancelPendingAnimations();
		if (listener != null) listener.onStartHiding();
		if (visibilityListener != null) visibilityListener.onStartHiding();
		scrollInProgress = 1;

		// The acceptance is mirrored to the ancestor found by startNestedScrollParent, through its
		// interface or the helper for plain view groups.
		if (nestedScrollParent instanceof HidingScrollParent) {
			((HidingScrollParent) nestedScrollParent).onNestedScrollAcceptedChild(source, target, nestedScrollAxes);
		} else if (nestedScrollParent instanceof ViewGroup) {
			NestedScrollHelper.onNestedScrollAccepted((ViewGroup) nestedScrollParent, source, target, nestedScrollAxes);
		}
	}

	/**
	 * @return true if an activity is set and the activity flag is on.
	 */
	public boolean hasActivity() {
		// Both an activity reference and flag bit 2 are required before action bar alpha is
		// changed.
		return activity != null
				&& (hideFlags & 2) == 2;
	}

	/**
	 * Ends the nested scroll started by the child.
	 *
	 * @param child that initiated the nested scroll action.
	 */
	@Override
	public void onStopNestedScrollChild(View child) {
		// Snapping runs only when hiding is on, no fling is active and a hiding view exists: the
		// view shows if the gesture's offset has not passed the parent maximum and hides
		// otherwise, each after a 600 ms delay.
		if (hideOnContentScroll && !flinging && hidingView != null) {
			if (accumulatedOffset <= getParentMaxHideOffset()) {
				scheduleShow();
			} else {
				scheduleHide();
			}
		}

		if (listener != null) listener.onStopHiding();
		if (visibilityListener != null) visibilityListener.onStopHiding();

		// Clearing the target and the progress flag switches computeHideOffset back to its idle
		// fade mode.
		nestedScrollTarget = null;
		scrollInProgress = 0;

		// The nested parent link lasts for one gesture; it is dropped here so the next gesture
		// searches ancestors again.
		if (nestedScrollParent != null) {
			// Notify the parent of the end of scrolling.
			if (nestedScrollParent instanceof HidingScrollParent) {
				((HidingScrollParent) nestedScrollParent).onStopNestedScrollChild(child);
			} else if (nestedScrollParent instanceof ViewGroup) {
				NestedScrollHelper.onStopNestedScroll((ViewGroup) nestedScrollParent, child);
			}
			nestedScrollParent = null;
			nestedScrollStarted = false;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The 400 ms delay lets the ancestor finish its own settling before offsets are
				// re-synchronised.
				host.postOnAnimationDelayed(offsetUpdater, 400);
			} else {
				host.postDelayed(offsetUpdater, 400);
			}
		}

		// Fades are recomputed immediately so the visuals match the final offset even before the
		// delayed updater runs.
		computeHideOffset(getHidingView());
	}

	@Override
	public void setSupportHideOnContentScrollEnabled(boolean bOn, int flags) {
		setSupportHideOnContentScrollEnabled(getHidingView(), bOn, flags);
	}

	@Override
	public void setSupportHideOnContentScrollEnabled(View v, boolean bOn, int flags) {
		// Only a real on/off transition resets state; calling again with the same true value just
		// swaps the view and flags.
		if (bOn != hideOnContentScroll) {
			hideOnContentScroll = bOn;
			if (!bOn) {
				cancelPendingAnimations();
				// Turning off restores the fully shown offset through the host or this object, and
				// makes the action bar opaque again.
				setParentHideOffset(0);

				if (hasActivity()) {
					ToolbarUtils.setActionBarAlpha(activity, 0xff);
				}
			} else {
				// Turning on records the view and its id (a view without an id stores View.NO_ID
				// here), installs the system UI watcher and makes the action bar transparent.
				this.hidingView = v;
				if (v != null)
					hidingViewId = v.getId();
				this.hideFlags = flags;
				installSystemUiListener();
				if (hasActivity()) {
					ToolbarUtils.setActionBarAlpha(activity, 0);
				}
			}
		} else if (bOn) {
			this.hidingView = v;
			if (v != null)
				hidingViewId = v.getId();
			this.hideFlags = flags;
		}
	}

	@Override
	public void setSupportHideOnContentScrollEnabled(@IdRes int hidingViewId, boolean bOn, int flags) {
		if (bOn != hideOnContentScroll) {
			hideOnContentScroll = bOn;
			if (!bOn) {
				cancelPendingAnimations();
				setParentHideOffset(0);
				if (hasActivity()) {
					ToolbarUtils.setActionBarAlpha(activity, 0xff);
				}
			} else {
				// The cached view is cleared so getHidingView resolves the new id lazily on next
				// use.
				this.hidingView = null;
				this.hidingViewId = hidingViewId;
				this.hideFlags = flags;
				installSystemUiListener();
				if (hasActivity()) {
					ToolbarUtils.setActionBarAlpha(activity, 0);
				}
			}
		} else if (bOn) {
			this.hidingView = null;
			this.hidingViewId = hidingViewId;
			this.hideFlags = flags;
		}
	}

	/**
	 * Runs only while the host is attached. Each call recomputes fades, reapplies the bottom
	 * offset and reposts itself; equal consecutive offsets are counted, and once the count passes
	 * 5 the loop resets its tracking and stops reposting.
	 */
	protected void updateHidingOffset() {
		if (host.getWindowToken() != null) {
			View view = getHidingView();
			if (view != null) {
				// Target offset for the delayed hide, negated as elsewhere for the action bar.
				int oneHundred = -ToolbarUtils.getActionBarHideOffset2(host.getContext());

				int offset = (int) ViewCompatFactory.impl.getTranslationY(view);
				computeHideOffset(view);
				int newOffset = getBottomOffset(view);
				// The count is not reset when a different offset arrives, so it reflects equal
				// results accumulated over the loop.
				if (newOffset == lastOffset) {
					sameOffsetCount++;
					if (sameOffsetCount > 5) {
						lastOffset = -1;
						sameOffsetCount = 0;
						// Stop posting updates after repeated requests of the same offset.
						return;
					}
				}
				lastOffset = newOffset;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// On API 16+ the next update runs on the next animation frame; older versions
					// use a 33 ms delay instead.
					view.postOnAnimation(offsetUpdater);
				} else {
					view.postDelayed(offsetUpdater, 33);
				}

				// When the view's translation already equals the bottom offset, a single delayed
				// move to the action bar hide offset is queued after 500 ms.
				if (offset == newOffset && pendingHide == null) {
					pendingHide = new DelayedOffsetRunnable(this, oneHundred);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						view.postOnAnimationDelayed(pendingHide, 500);
					else view.postDelayed(pendingHide, 500);
				}
			}
		}
	}

	protected void stopIfAtOffset(int oneHundred) {
		// Updates stop only when the offset reached matches the full action bar hide offset.
		if (oneHundred == -ToolbarUtils.getActionBarHideOffset2(host.getContext())) {
			cancelPendingOffset();
		}
	}

	protected void cancelPendingOffset() {
		host.removeCallbacks(offsetUpdater);
		// Removing a null runnable is allowed, so this also works when no delayed hide is pending.
		host.removeCallbacks(pendingHide);
		pendingHide = null;
	}

	/**
	 * The argument is replaced by the activity's pager title strip unless it already is one. With
	 * an absorber, its bottom edge in host coordinates is compared with the host's maximum hide
	 * offset: past it, the toolbar offset grows to cover the overlap beyond the strip and the fade
	 * is applied; otherwise the strip height is subtracted. The activity, if it fades the action
	 * bar, is told either way.
	 */
	@Override
	public int computeHideOffset(View heightOffset) {
		ViewGroup host = this.host;
		Context context = host.getContext();

		if (!(heightOffset instanceof PagerTitleStrip)) {
			if (context instanceof AppCompatActivity)
				heightOffset = findPagerTitleStrip((AppCompatActivity) context);
			else heightOffset = null;
		}

		boolean fadeAlphas = false;
		View nestedAbsorber = getNestedAbsorber();
		ToolbarParentLayout layout = ToolbarUtils.findToolbarLayoutFromContext(context);
		int offset = layout == null ? 0 : layout.getActionBarHideOffset();

		if(nestedAbsorber != null) {
			// Translation is read before and after clearOverlay so any movement that call causes
			// is added to the measured depth.
			int translation = (int) ViewCompatFactory.impl.getTranslationY(nestedAbsorber);
			int clearDepth = (int) KeyboardUtils.mapPoints(new float[]{0, 0}, nestedAbsorber, host)[1];
			FadeController.clearOverlay(nestedAbsorber, clearDepth);
			// Get the result of any clearance change.
			int newTranslation = (int) ViewCompatFactory.impl.getTranslationY(nestedAbsorber);
			// Converts the absorber's top into its bottom edge, corrected by the translation
			// change.
			clearDepth += nestedAbsorber.getHeight() + newTranslation - translation;
			// The absorber crossed the top.
			if(clearDepth > getMaxHideOffsetFor(this.host)) {
				int max = (heightOffset == null ? 0 : heightOffset.getBottom());
				// Example: bottom edge 300, strip bottom 48, toolbar offset 0 gives an offset of
				// 252.
				offset = Math.max(offset, clearDepth - max);
				FadeController.applyFade(layout, nestedAbsorber, Math.max(0, clearDepth), scrollInProgress == 0 ? 3 : 0);
				fadeAlphas = true;
			} else if(heightOffset != null)
				offset -= heightOffset.getHeight();
		}
		if (context instanceof ActionBarFader) {
			ActionBarFader fader = (ActionBarFader) context;
			if (nestedAbsorber == null)
				fader.fadeBackground(heightOffset, 255, true);
			else {
				fader.crossFadeBackground(heightOffset, nestedAbsorber, fadeAlphas);
			}
		}

		return offset;
	}

	/**
	 * @return the set nested absorber, or else the first one found below the host.
	 */
	@Override
	public View getNestedAbsorber() {
		// A null field means the search in findNestedAbsorber runs on every call; nothing is
		// cached.
		View view = nestedAbsorber;
		return view == null ? findNestedAbsorber(host) : view;
	}

	/**
	 * Fragments are scanned in order; a MyViewPager supplies its strip directly, while other
	 * pagers are searched among their direct children, and the first match wins.
	 */
	public static PagerTitleStrip findPagerTitleStrip(AppCompatActivity activity) {
		List<Fragment> frags = activity.getSupportFragmentManager().getFragments();

		PagerTitleStrip title = null;

		// Find the pager title strip from the first pager fragment that can be found.
		for (Fragment f : frags) {
			if(!(f instanceof ViewPagerFragment)) {
				continue;
			}
			ViewPagerFragment pf = (ViewPagerFragment) f;
			ViewPager pager = pf.getPager();

			if(pager instanceof MyViewPager) {
				title = ((MyViewPager) pager).getPagerTitleStrip();
				break;
			}
			if(pager != null) {
				for (int i = 0, n = pager.getChildCount(); i < n; i++) {
					View v = pager.getChildAt(i);
					if (v instanceof PagerTitleStrip) {
						return (PagerTitleStrip) v;
					}
				}
			}
		}

		return title;
	}

	/**
	 * Depth-first search for the first NestedAbsorber that yields a non-null absorber. A
	 * MyViewPager redirects the search into the current page's fragment view and returns null if
	 * the adapter, fragment or view is unusable.
	 */
	protected static View findNestedAbsorber(ViewGroup child) {
		// For a pager, search the view of the current fragment first.
		if (child instanceof MyViewPager) {
			MyViewPager pager = (MyViewPager) child;
			int i = pager.getCurrentItem();
			PagerAdapter adapter = pager.getAdapter();
			if (!(adapter instanceof FragmentProvider)) {
				return null;
			}
			Fragment fragment = ((FragmentProvider) adapter).getFragment(i);
			if (fragment == null) {
				return null;
			}
			View v = fragment.getView();
			if (v instanceof ViewGroup)
				child = (ViewGroup) v;
			else return null;

			// If the current page has no absorber, the loop below searches that page view again
			// (not the pager's own children).
			View na = findNestedAbsorber(child);
			if (na != null) return na;
		}

		for (int i = 0, n = child.getChildCount(); i < n; i++) {
			View v = child.getChildAt(i);
			if (v instanceof NestedAbsorber) {
				View absorber = ((NestedAbsorber) v).getAbsorber();
				if (absorber != null) return absorber;
			}

			if (v instanceof ViewGroup) {
				View absorber = findNestedAbsorber((ViewGroup) v);
				if (absorber != null) return absorber;
			}
		}

		return null;
	}

	/**
	 * @return the view that is translated to hide, looked up by its id if not yet known.
	 */
	@Override
	public View getHidingView() {
		// The lookup result is cached, so a view found by id is searched only once until it is
		// cleared.
		View v = hidingView;
		if (v == null)
			if (hidingViewId == 0) return null;
			else hidingView = v = host.findViewById(hidingViewId);
		return v;
	}

	@Override
	public int getHidingViewHeight() {
		View v = getHidingView();
		return v == null ? 0 : v.getHeight();
	}

	@Override
	public void setHidingView(View v) {
		hidingView = v;
		if (v != null) {
			// Drawing is enabled on the view so its clip and translation changes are redrawn.
			v.setWillNotDraw(false);
			// An id-less view stores 0, so later lookups by id are skipped and the direct
			// reference is the only way to reach it.
			hidingViewId = v.getId() != View.NO_ID ? v.getId() : 0;

			// Applies the current offset to the new view immediately.
			getBottomOffset(v);
		}
	}

	@Override
	public void attachToActivity(AppCompatActivity activity) {
		// A parent that has never had a hiding view ignores activity changes.
		if (hidingView != null) {
			FadeController.resetBackgroundAlpha(activity);
			showNow();
			View v = getHidingView();
			if (v != null) {
				getBottomOffset(v);
			}
		}
	}

	@Override
	public void show() {
		if (hidingView != null) {
			showNow();
		}
	}

	@SuppressLint("NewApi")
	protected void installSystemUiListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			host.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityWatcher(this));
		}
	}

	/**
	 * Also registers this object as the nearest interface ancestor's visibility listener, so
	 * reading the maximum has that side effect.
	 */
	int getParentMaxHideOffset() {
		registerWithParent();
		return host instanceof HidingScrollParent
				? ((HidingScrollParent) host).getMaxHideOffset()
				: getMaxHideOffset();
	}

	/**
	 * The host takes the offset when it implements the interface itself; otherwise this object
	 * applies it.
	 */
	void setParentHideOffset(int accumulatedY) {
		if (host instanceof HidingScrollParent)
			((HidingScrollParent) host).setHideOffset(accumulatedY);
		else setHideOffset(accumulatedY);
	}

	@Override
	public void setKeepHidingViewHidden(boolean b) {
		// Bit 0x20 makes clampOffset return the parent maximum whatever offset is requested.
		if (b) hideFlags |= 0x20;
		else {
			hideFlags &= ~0x20;
		}
	}

	@Override
	public void setHidingViewVisibility(int visibility) {
		if (hidingView != null)
			hidingView.setVisibility(visibility);
	}

	@Override
	public int getMaxHideOffsetIncludingChildren() {
		int offset;
		// Sums the hiding view height with the chained child parent's total, recursively; e.g. 56
		// here plus 48 below gives 104. With no hiding view the chain is not followed.
		if (hidingView == null) {
			offset = 0;
		} else {
			offset = hidingView.getHeight();
			if (visibilityListener instanceof NestedScrollParentBase) {
				offset += ((NestedScrollParentBase) visibilityListener).getMaxHideOffsetIncludingChildren();
			}
		}
		return offset;
	}

	/**
	 * @param interacting child view.
	 * @return the hiding view height, plus the child listener's offsets unless
	 * the interacting view is one of the hosts.
	 */
	@Override
	public int getTopOffset(View interacting) {
		// Same sum as getMaxHideOffsetIncludingChildren, but the child part is skipped when the
		// interacting view is this host or the child parent's host.
		int offset;
		if (hidingView == null) {
			offset = 0;
		} else {
			offset = hidingView.getHeight();

			if (host != interacting && visibilityListener instanceof NestedScrollParentBase) {
				NestedScrollParentBase parentScroller = (NestedScrollParentBase) visibilityListener;
				if (parentScroller.host != interacting) {
					offset += parentScroller.getMaxHideOffsetIncludingChildren();
				}
			}
		}
		return offset;
	}

	/**
	 * @return the max hide offset of the nested absorber at the end of the
	 * listener chain, or {@link Integer#MAX_VALUE} if there is none.
	 */
	public int getTopMaxHideOffset() {
		// Follows visibilityListener links to the last parent in the chain; MAX_VALUE means no
		// limit, so Math.min callers keep their other operand.
		HideStateListener listener = this.visibilityListener;
		NestedScrollParentBase root = this;
		while (listener instanceof NestedScrollParentBase) {
			root = (NestedScrollParentBase) listener;
			listener = root.visibilityListener;
		}

		View child = root.nestedScrollChild;
		return child instanceof NestedAbsorber
				? ((NestedAbsorber) child).getMaxHideOffset()
				: Integer.MAX_VALUE;
	}

	/**
	 * Distance to the hiding ancestor for this child, capped by any absorber limit at the end of
	 * the listener chain.
	 */
	public int getMaxHideOffsetFor(View child) {
		HideStateListener listener = this.visibilityListener;
		HidingScrollParent hideParent = findHideOffsetParent();

		int distance = hideParent.getTopOffset(child);
		int deepest = listener instanceof NestedScrollParentBase
				? Math.min(distance, ((NestedScrollParentBase) listener).getTopMaxHideOffset())
				: distance;
		return deepest;
	}

	@Override
	public int getMaxHideOffset() {
		// Same capping as getMaxHideOffsetFor, but starting from the hiding ancestor's full total
		// including children.
		HideStateListener listener = this.visibilityListener;
		HidingScrollParent hidingParent = findHideOffsetParent();
		final int groupOffset = hidingParent.getMaxHideOffsetIncludingChildren();
		return listener instanceof NestedScrollParentBase
				? Math.min(groupOffset, ((NestedScrollParentBase) listener).getTopMaxHideOffset())
				: groupOffset;
	}

	/**
	 * Registers this {@link NestedScrollParentBase}
	 * with the nearest {@link HidingScrollParent} ancestor of the host.
	 *
	 * @return the ancestor implementing the interface, if one is found
	 * before a parent that is not a view group.
	 */
	private HidingScrollParent registerWithParent() {
		HidingScrollParent parent = null;
		ViewParent p = host.getParent();
		// The walk stops at the first parent that is not a ViewGroup, such as the view root, and
		// returns null if no interface parent was found before it.
		while (p != null) {
			if (!(p instanceof ViewGroup)) {
				break;
			} else if (p instanceof HidingScrollParent) {
				((HidingScrollParent) p).setVisibilityListener(this);
				parent = (HidingScrollParent) p;
				break;
			}
			p = p.getParent();
		}
		return parent;
	}

	/**
	 * @return the nearest {@link HidingScrollParent} ancestor for which
	 * {@link #isHidingEnabled()} is {@code true}, or this.
	 */
	public HidingScrollParent findHideOffsetParent() {
		// Unlike registerWithParent, this walk does not stop at non-ViewGroup parents, and it
		// falls back to this object when no ancestor has hiding enabled.
		HidingScrollParent parent = this;

		ViewParent p = host.getParent();
		while (p != null) {
			if (p instanceof HidingScrollParent) {
				HidingScrollParent fp = (HidingScrollParent) p;
				if (fp.isHidingEnabled()) {
					parent = (HidingScrollParent) p;
					break;
				}
			}
			p = p.getParent();
		}
		return parent;
	}

	@Override
	public int getHideOffset() {
		// Hide offset is the negated Y translation, so a view moved up by 30 px reports 30.
		return hidingView == null
				? 0
				: (int) -ViewCompatFactory.impl.getTranslationY(hidingView);
	}

	/**
	 * Example with a parent maximum of 120: a request of 150 gives 120 and -20 gives 0, or -20 if
	 * bit 4 is set; with bit 0x20 every request gives 120.
	 */
	int clampOffset(int calculated) {
		int clamped = 0;

		if ((hideFlags & 0x20) == 32) {
			clamped = getParentMaxHideOffset();
		} else {
			if ((hideFlags & 4) == 4) {
				clamped = Math.min(calculated, getParentMaxHideOffset());
			} else
				clamped = Math.max(0, Math.min(calculated, getParentMaxHideOffset()));
		}

		return clamped;
	}

	/**
	 * Set the total hide offset, clamped to
	 * {@link #getParentMaxHideOffset()}.
	 *
	 * @param calculated
	 */
	@Override
	public void setHideOffset(int calculated) {
		// Animations are cancelled first so a running snap doesn't overwrite the new translation.
		cancelPendingAnimations();

		if (hidingView != null) {
			View interactive;
			int newOffset;
			interactive = hidingView;

			// Two-stage clamp: the view-specific limit first, then the flag-based range against
			// the parent maximum.
			calculated = computeClampedOffset(interactive, calculated);

			newOffset = clampOffset(calculated);
			int old = (int) -ViewCompatFactory.impl.getTranslationY(interactive);
			// Nothing is moved or recomputed when the offset is unchanged, which keeps repeated
			// updates cheap.
			if (old != newOffset) {
				EffectManager effect = EffectManager.from(interactive, true);
				ViewCompatFactory.impl.setTranslationYAnimated(interactive, -newOffset, false);
				// Clipping follows the translation only with bit 1 set; otherwise the effect view
				// is moved without clipping.
				if (isScrollingUp()) {
					onFling(-newOffset);

					if (effect != null) {
						ViewCompatFactory.impl.setTranslationYAnimated(effect.getView(), -newOffset, false);
						applyClipOffset(effect.getView(), -newOffset);
					}
				} else if (effect != null) {
					ViewCompatFactory.impl.setTranslationYAnimated(effect.getView(), -newOffset, false);
				}

				Context context = host.getContext();
				// The explicitly set activity takes precedence over the host's context.
				if (isHidingEnabled() && (activity != null || context instanceof Activity)) {
					Activity activity = this.activity == null
							? (Activity) context
							: this.activity;

					ToolbarParentLayout layout = findToolbarLayout();
					if (layout != null) {
						Object ov = ToolbarUtils.findOverlayDrawable(activity, layout.getHidingView());
						if (ov instanceof Drawable)
							((Drawable) ov).setAlpha(0);
						else if (ov instanceof View)
							ViewCompatFactory.impl.setViewAlpha((View) ov, 0);
					}
				}

				// Passing null makes computeHideOffset look up the pager title strip itself.
				computeHideOffset(null);

				// Invalidates when the previous offset was at or past the view's height.
				if (old >= interactive.getHeight())
					interactive.invalidate();
			}
		}
	}

	/**
	 * @return the host or its nearest ancestor that is a {@link ToolbarParentLayout}.
	 */
	private ToolbarParentLayout findToolbarLayout() {
		// The host itself counts when it is a ToolbarParentLayout; otherwise the ancestors are
		// walked until a non-ViewGroup parent is reached.
		if (!(host instanceof ToolbarParentLayout)) {
			ViewParent parent = host.getParent();
			while (parent instanceof ViewGroup) {
				if (parent instanceof ToolbarParentLayout) {
					return (ToolbarParentLayout) parent;
				} else
					parent = parent.getParent();
			}
			return null;
		} else return (ToolbarParentLayout) host;
	}

	/**
	 * Walks ancestors, with child always being the direct child of the current parent. On API 21+
	 * the framework onStartNestedScroll decides; earlier versions use the interface or
	 * NestedScrollHelper. The first accepting parent becomes the nested parent and is linked back
	 * to this object.
	 */
	private boolean startNestedScrollParent(int nestedScrollAxes) {
		boolean result = false;
		ViewParent parent = host.getParent();
		// The host is the nested child by default.
		View child = host;
		while (parent != null && parent instanceof ViewGroup) {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					? parent.onStartNestedScroll(child, host, nestedScrollAxes)
					: parent instanceof HidingScrollParent && ((HidingScrollParent) parent).onStartNestedScrollChild(child, host, nestedScrollAxes)
					|| parent instanceof ViewGroup && NestedScrollHelper.onStartNestedScroll((ViewGroup) parent, child, host, nestedScrollAxes))) {
				nestedScrollParent = parent;
				if (nestedScrollParent instanceof HidingScrollParent)
					((HidingScrollParent) nestedScrollParent).setVisibilityListener(this);
				else setViewVisibilityListener(host, this);

				nestedScrollStarted = true;
				// Before API 21 the acceptance callback is invoked by hand here.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					if (parent instanceof HidingScrollParent) {
						((HidingScrollParent) parent).onNestedScrollAcceptedChild(child, host, nestedScrollAxes);
					} else if (parent instanceof ViewGroup) {
						NestedScrollHelper.onNestedScrollAccepted((ViewGroup) parent, child, host, nestedScrollAxes);
					}
				}
				result = true;
				break;
			}
			if (parent instanceof View) {
				child = (View) parent;
			}
			parent = parent.getParent();
		}

		return result;
	}

	/**
	 * Adds the consumed scroll to the accumulated offset and applies it.
	 *
	 * @return the hide offset before applying, limited by the max hide offset.
	 */
	private int consumeScrollDelta(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		// The value before the update is capped by the maximum, so callers can subtract it from
		// the new offset to get the applied change.
		int temp = Math.min(getMaxHideOffset(), getHideOffset());

		// The whole consumed dy is added; clamping happens only when the offset is applied.
		accumulatedOffset += dyConsumed;
		setParentHideOffset(accumulatedOffset);

		return temp;
	}

	@Override
	public void onNestedScroll2(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		// Only a MyViewPager host supplies a view to check for partial hiding.
		View partialCheck = this.host instanceof MyViewPager
				? ((MyViewPager) host).getHidingView()
				: null;
		boolean pagerOnlyHides = isHidingEnabled();
		if (!pagerOnlyHides)
			computeHideOffset(partialCheck);

		float translation = partialCheck == null ? 0 : -ViewCompatFactory.impl.getTranslationY(partialCheck);
		// Roll-up means the pager's view is partly hidden and the content scrolled down (negative
		// dy).
		boolean rollUpCondition = translation > 0 && dyConsumed < 0;
		if (partialCheck != null && rollUpCondition) {
			// In that case this parent consumes first, and the change it applied moves from
			// consumed to unconsumed before the event goes up the tree.
			int temp = consumeScrollDelta(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

			int distance = getHideOffset() - temp;
			dyUnconsumed += distance;
			dyConsumed -= distance;
		}

		if (nestedScrollParent == null && !nestedScrollStarted) {
			nestedScrollStarted = startNestedScrollParent(getSupportNestedScrollAxes());
		}

		if (nestedScrollStarted) {
			if (nestedScrollParent instanceof HidingScrollParent) {
				HidingScrollParent parent = (HidingScrollParent) nestedScrollParent;
				// Example: parent offset 10 → 30 and dyConsumed 15 gives a change of 20, capped to
				// 15, so consumed becomes 0 and unconsumed grows by 15.
				int offsetY = parent.getHideOffset();
				parent.onNestedScroll2(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
				int newOffsetY = parent.getHideOffset();
				// Move the part the parent took from consumed to unconsumed,
				// limited by the consumed scroll.
				int temp = newOffsetY - offsetY;
				if (temp < 0) {
					temp = Math.max(dyConsumed, temp);
				} else {
					temp = Math.min(dyConsumed, temp);
				}

				dyConsumed -= temp;
				dyUnconsumed += temp;
			} else if (nestedScrollParent instanceof ViewGroup) {
				ViewGroup parentGroup = (ViewGroup) nestedScrollParent;
				int offsetY = getViewHideOffset(parentGroup);
				NestedScrollHelper.onNestedScroll(parentGroup, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
				int newOffsetY = getViewHideOffset(parentGroup);

				// For plain view groups the offset change is moved without the cap used for
				// interface parents.
				int temp = newOffsetY - offsetY;
				dyConsumed -= temp;
				dyUnconsumed += temp;
			}
		}

		// The roll-up case was already consumed above, so the pager only recomputes its offset;
		// all other cases consume here.
		if (partialCheck == null) {
			consumeScrollDelta(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		} else if (rollUpCondition) {
			((MyViewPager) host).computeHideOffset(partialCheck);
		} else {
			consumeScrollDelta(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		}

		if (pagerOnlyHides)
			computeHideOffset(partialCheck);
	}

	@Override
	public void onNestedPreScroll2(View target, int dxConsumed, int dyConsumed, int[] offsetInWindow) {
		// The pre-scroll is treated as a fully consumed scroll; the offsetInWindow array is
		// neither read nor written.
		onNestedScroll2(target, dxConsumed, dyConsumed, 0, 0);
	}

	/**
	 * Clears any queued updater and delayed hide, then starts a fresh update loop on the next
	 * frame, or after 33 ms before API 16.
	 */
	public void restartOffsetUpdates() {
		// Cancel scheduled updates.
		host.removeCallbacks(offsetUpdater);
		//Clear pending tasks.
		host.removeCallbacks(pendingHide);
		pendingHide = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			host.postOnAnimation(offsetUpdater);
		} else {
			host.postDelayed(offsetUpdater, 33);
		}
	}

	@Override
	public boolean onNestedFlingChild(View target, float velocityX, float velocityY, boolean hijacked) {
		// The fling goes to the ancestor only while a nested scroll is active with an interface
		// parent; updates restart when that parent handles it.
		if (nestedScrollStarted && nestedScrollParent instanceof HidingScrollParent) {
			if (((HidingScrollParent) nestedScrollParent).onNestedFlingChild(target, velocityX, velocityY, hijacked))
				restartOffsetUpdates();
		}

		// onAnimationsFinished restarts offset updates unconditionally, and true is always
		// returned.
		onAnimationsFinished();
		return true;
	}

	@Override
	public boolean onNestedPreFling2(View target, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * The show and hide runnables are those posted by scheduleShow and scheduleHide; any running
	 * offset animator is cancelled too.
	 */
	final void cancelPendingAnimations() {
		host.removeCallbacks(showAction);
		host.removeCallbacks(hideAction);
		ViewCompatFactory.impl.cancelAnimator(offsetAnimator);
	}

	private final Runnable showAction = new ShowRunnable(this);
	private final Runnable hideAction = new HideRunnable(this);

	private void scheduleShow() {
		cancelPendingAnimations();
		// The 600 ms delay gives a new gesture time to cancel the snap.
		host.postDelayed(showAction, 600);
	}

	private void scheduleHide() {
		cancelPendingAnimations();
		host.postDelayed(hideAction, 600);
	}

	private void showNow() {
		cancelPendingAnimations();
		// Runs synchronously on the calling thread after cancelling the delayed versions.
		showAction.run();
	}

	private void hideNow() {
		cancelPendingAnimations();
		hideAction.run();
	}

	@Override
	public void setVisibilityListener(HideStateListener visibilityListener) {
		this.visibilityListener = visibilityListener;
	}

	@Override
	public void onFling(float visibility) {
		// Clip bounds need API 18; on older versions flings leave the view unclipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			setClipOffset(visibility);
	}

	@Override
	public void onSystemUiShown() {
		showNow();
	}

	@Override
	public void onSystemUiHidden() {
		hideNow();
	}

	@Override
	public void setSystemUiVisible(boolean b) {

	}

	/**
	 * Clip the top of the hiding view by the supplied offset.
	 *
	 * @param newOffset to apply
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void setClipOffset(float newOffset) {
		if (hidingView != null) {
			if (newOffset < 0) {
				// Example: height 56 and offset -20 set a clip from row 20 to 56; the cap at
				// height - 1 always leaves at least one row.
				int t = Math.min(hidingView.getHeight() - 1, -(int) newOffset);
				clipRect.set(0, t, hidingView.getWidth(), hidingView.getHeight());
				hidingView.setClipBounds(clipRect);
			} else
				hidingView.setClipBounds(null);
		}
	}

	protected void applyClipOffset(View newOffset, float v) {
		// Same API 18 guard as onFling, applied to any view rather than the hiding view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) clipViewToOffset(newOffset, v);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void clipViewToOffset(View target, float currentOffset) {
		if(currentOffset < 0) {
			int t = Math.min(target.getHeight() - 1, -(int) currentOffset);
			// The clip rectangle is shared with setClipOffset and reused across calls.
			clipRect.set(0, t, target.getWidth(), target.getHeight());
			target.setClipBounds(clipRect);
		} else
			target.setClipBounds(null);
	}

	@Override
	public String toString() {
		// Building this string calls getMaxHideOffset, which walks the host's ancestors.
		return "NestedScrollParentBase { " + host.getClass().getSimpleName() + ", hide offset: " + getHideOffset() + " of " + getMaxHideOffset() + " }";
	}
}
