/*
 * Fades the content of an absorber view and the action bar background as content scrolls under the
 * top bar. The static applyFade path takes a y position and works out how far an absorber line
 * reaches into each child. It maps that depth to an alpha: a linear ramp for plain views, a
 * squared ramp for text, and two bands for a text view with a top icon. The instance methods set
 * or animate one alpha value on the host's background drawable, the toolbar's EffectManager, and
 * an optional view's background and EffectManager. The animator and currentAlpha fields track the
 * running animation so that a repeated request for the same target is ignored.
 */
package unnamed;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralatia.base.support.widgets.ToolbarParentLayout;

public class FadeController implements ActionBarFader {
	
	/**
	 * animateBackgroundAlpha casts this to ActionBarHost, so the context must implement it before
	 * any fade call.
	 */
	protected final Context context;
	/**
	 * Holds the running background animation, or null when none is running.
	 */
	protected ValueAnimator animator = null;
	/**
	 * Holds the target of the running animation, and -1 otherwise. Immediate (non-animated) sets
	 * never record a target, so those calls are never skipped.
	 */
	protected int currentAlpha = -1;
	
	
	public FadeController(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Returns null unless the host is a Fragment whose view has already been created.
	 */
	public static View findFragmentView(AbsorberHost absorberHost) {
		View view = null;
		if (absorberHost instanceof Fragment) {
			Fragment f = (Fragment)absorberHost;
			view = f.getView();
			if (view != null) {
				view = findAbsorberView(absorberHost, f, view);
			}
		}
		return view;
	}
	
	/**
	 * Tries to find a view that can be used as overlay for the top ActionBar area.
	 */
	public static View findAbsorberView(AbsorberHost absorberHost, Fragment f, View view) {
		// An explicit view is used first, and any result is discarded when hasAbsorber() is false.
		// Otherwise the stub is inflated, then the plain absorber id is tried. Inflating removes
		// the stub from the hierarchy, so later calls find no stub and fall to the id lookup.
		View absorberView = absorberHost.getAbsorberView();
		if (absorberHost.hasAbsorber()) {
			if (absorberView == null) {
				// try our best to get what we want
				ViewStub absorberStub = (ViewStub)view.findViewById(ViewIds.absorber_stub);
				if (absorberStub == null) {
					absorberView = view.findViewById(ViewIds.absorber);
				} else {
					absorberView = absorberStub.inflate();
				}
			}
		} else {
			absorberView = null;
		}
		return absorberView;
	}
	
	
	/**
	 * Applies a fade effect to given <code>view</code>. An appropriate y-value should be calculated from what
	 * is being currently seen on the screen.
	 */
	public static void applyFade(ToolbarParentLayout toolbarParent, View view, int fadeY, int flags) {
		// Passing -1 makes applyFadeToViews derive the absorber line from the view itself.
		applyFadeToViews(toolbarParent, view, fadeY, 0, flags, -1);
	}
	
	public static void applyFadeToViews(ToolbarParentLayout toolbarParent, View view, int fadeY, int extraFlags, int flags, int absorberY) {
		// Bit 1 of flags means animate and bit 2 means snap each alpha to 0 or 1.
		boolean snap = (flags & 2) == 2; // snap=true means: quick-fade!
		boolean animate = (flags & 1) == 1;
		
		// The absorber line is computed in the view's own coordinates. For example, paddingTop 0,
		// height 200 and fadeY 150 give absorberY 50. Children above that line fade out.
		if (absorberY == -1) {
			absorberY = view.getPaddingTop() + view.getHeight() - fadeY;
		}
		
		// INVISIBLE hides the view but keeps its layout space, and no per-child alpha is computed.
		if (fadeY <= 0) {
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.INVISIBLE);
			}
			return;
		} else {
			view.setVisibility(View.VISIBLE);
		}
		
		// For a vertical LinearLayout, TextView children go through the text path, which always
		// returns true and so skips the block fade. Other children get the block fade.
		if (view instanceof LinearLayout && ((LinearLayout)view).getOrientation() == LinearLayout.VERTICAL) {
			LinearLayout lv = (LinearLayout)view;
			int length = lv.getChildCount();
			for (int i = 0; i < length; ++i) {
				View v = lv.getChildAt(i);
				if (v instanceof TextView) {
					if (applyFadeToTextView(toolbarParent, absorberY, (TextView)v, extraFlags, flags)) {
						continue;
					}
				}
				applyFadeToView(v, absorberY, extraFlags, flags);
			}
			return;
		} else if (view instanceof TextView) {
			applyFadeToTextView(toolbarParent, absorberY, (TextView)view, extraFlags, flags);
		} else if (view instanceof ViewGroup) {
			if (view instanceof FrameLayout && ((FrameLayout) view).getChildCount() == 1) {
				// recurse into single view
				applyFadeToViews(toolbarParent, ((FrameLayout) view).getChildAt(0), fadeY, extraFlags, flags, absorberY);
				return;
			} else {
				// prefer fading the summary text, or else the title text, over fading the whole group
				TextView tv = null;
				// The found views are cast to TextView, so a summary or title id must belong to a
				// TextView.
				if ((tv = (TextView)view.findViewById(android.R.id.summary)) != null || (tv = (TextView)view.findViewById(android.R.id.title)) != null) {
					applyFadeToTextView(toolbarParent, absorberY, tv, extraFlags, flags);
				} else {
					Resources res = view.getResources();
					int fadeArea = res.getDimensionPixelSize(DimenResourceIds.fade_area);
					int viewTop = view.getTop();
					// The line is shifted down by half the fade area, so fading starts before it
					// reaches the view top. For example, fadeArea 48, viewTop 100, height 60 and
					// absorberY 110 give rel 34 and diffY 60, so alpha is 26/60 ≈ 0.43, which
					// snaps to 0.
					int relAbsorberY = absorberY - viewTop + (fadeArea>>1);
					// The ramp is never shorter than fadeArea, so short views still fade over a
					// full fade area.
					int diffY = Math.max(view.getBottom() - viewTop, fadeArea);
					float alpha;
					if (relAbsorberY <= 0) {
						alpha = 1f;
					} else if (relAbsorberY >= diffY) {
						alpha = 0f;
					} else {
						alpha = (float)(diffY - relAbsorberY) / diffY;
					}
					
					ViewGroup vg = (ViewGroup)view;
					int length = vg.getChildCount();
					if (snap) {
						alpha = alpha >= 0.5f ? 1f : 0f;
					}
					// Each child gets the alpha rather than the group itself.
					for (int i = 0; i < length; ++i) {
						ViewCompatImpl compat = ViewCompatFactory.impl;
						compat.setAlphaAnimated(vg.getChildAt(i), alpha, animate);
					}
					return;
				}
			}
		}
	}
	
	
	/**
	 * This is the same linear ramp as the group branch, applied to a single view.
	 */
	private static void applyFadeToView(View view, int absorberY, int extraFlags, int flags) {
		boolean snap = (flags & 2) == 2; // snap=true means: quick-fade!
		boolean animate = (flags & 1) == 1;
		
		Resources res = view.getResources();
		int fadeArea = res.getDimensionPixelSize(DimenResourceIds.fade_area);
		int viewTop = view.getTop();
		int relAbsorberY = absorberY - viewTop + (fadeArea>>1);
		int diffY = Math.max(view.getBottom() - viewTop, fadeArea);
		float alpha;
		if (relAbsorberY <= 0) {
			alpha = 1f;
		} else if (relAbsorberY >= diffY) {
			alpha = 0f;
		} else {
			alpha = (float)(diffY - relAbsorberY) / diffY;
		}
		
		ViewCompatImpl compat = ViewCompatFactory.impl;
		if (snap) {
			alpha = alpha >= 0.5f ? 1f : 0f;
		}
		compat.setAlphaAnimated(view, alpha, animate);
	}
	
	
	
	/**
	 * Text fades along a squared curve. With a top compound drawable, the icon band and the text
	 * band fade one after the other. Always returns true, which the caller uses to skip the block
	 * fade.
	 */
	private static boolean applyFadeToTextView(ToolbarParentLayout toolbarParent, int absorberY, TextView tv, int extraFlags, int flags) {
		int top = tv.getTop();
		int bottom = tv.getBottom();
		
		boolean animate = (flags & 1) == 1;
		
		float alpha1;
		float alpha2;
		Drawable d = tv.getCompoundDrawables()[1]; // top compound drawable
		if (d == null) {
			// airTop is how far the line lies below the view top. For example, top 0, bottom 40
			// and absorberY 20 give a linear 0.5, squared to 0.25, so the text dims faster than a
			// linear ramp would.
			int airTop = absorberY - top;
			int area = bottom - top;
			if (airTop <= 0) {
				alpha2 = 1f;
			} else if (airTop >= area) {
				alpha2 = 0f;
			} else {
				float fadingAlpha = (float)(area - airTop) / area;
				alpha2 = fadingAlpha * fadingAlpha;
			}
			
			alpha1 = alpha2;
			if ((flags & 2) == 2) { // SNAP mode ? ALL views have to show/hide immediately!
				alpha1 = alpha2 >= 0.5f ? 1f : 0f;
				alpha2 = alpha2 >= 0.5f ? 1f : 0f;
			}
		} else {
			// The icon band runs from the padded text top to midY, which is the icon height. The
			// text band runs from midY to the padded bottom.
			int textTop = top + tv.getPaddingTop();
			int midY = textTop + d.getBounds().height();
			int bottom2 = bottom - tv.getPaddingBottom();
			int airTop = absorberY - textTop;
			int airMid = absorberY - midY;
			int area1 = midY - textTop;
			int area2 = bottom2 - midY;
			// The cases are checked in this order. A line above the view leaves both opaque, and a
			// line past the text band hides both. Past only the icon band, the icon stays at its
			// minimum while the text fades. Inside the icon band, the icon fades down to that
			// floor while the text stays opaque.
			if (airTop <= 0) {
				alpha1 = 1f;
				alpha2 = 1f;
			} else if (airMid >= area2) {
				alpha1 = 0f;
				alpha2 = 0f;
			} else if (airTop >= area1) {
				alpha1 = 0.1254902f; // minimum icon alpha, about 32/255
				if (airMid <= 0) {
					alpha2 = 1f;
				} else {
					float fadingAlpha = (float)(area2 - airMid) / area2;
					alpha2 = fadingAlpha * fadingAlpha;
				}
			} else {
				float fadingAlpha = (float)(area1 - airTop) / area1;
				alpha1 = Math.max(0.1254902f, fadingAlpha * fadingAlpha);
				alpha2 = 1f;
			}
			
			if ((flags & 2) == 2) { // SNAP mode ? ALL views have to show/hide immediately!
				alpha1 = alpha1 >= 0.5f ? 1f : 0f;
				alpha2 = alpha2 >= 0.5f ? 1f : 0f;
			}
			
			ViewCompatImpl compat = ViewCompatFactory.impl;
			// The icon alpha becomes 0..255, so 0.5 gives 127. The holder id is passed with it to
			// the helper.
			compat.setDrawableAlpha(d, (int)(255*alpha1), ViewIds.support_animator_holder_icon, animate);
		}

		ViewCompatImpl compat = ViewCompatFactory.impl;
		// Any running alpha animation on the text view is cancelled before the new alpha is
		// applied.
		compat.clearAnimations(tv);
		compat.setAlphaAnimated(tv, alpha2, animate);
		
		CharSequence text = tv.getText();
		
		// When this text is the toolbar's title, the toolbar's logo and title get the inverse
		// alphas, so they appear as the in-content icon and text fade out. Extra flag bit 8 forces
		// this. Any other title restores both to opaque without animation.
		if (toolbarParent != null && tv.getId() == android.R.id.title) {
			// check if the text is the toolbar's own title
			if ((extraFlags & 8) == 8 ||
				(text != null && text.equals(toolbarParent.getTitle())))
			{
				toolbarParent.setLogoAlpha(1 - alpha1, animate);
				toolbarParent.setTitleAlpha(1 - alpha2, animate);
			} else {
				toolbarParent.setLogoAlpha(1, false);
				toolbarParent.setTitleAlpha(1, false);
			}
		}
		
		return true;
	}
	
	
	@Override
	public void crossFadeBackground(View background, View foreground, boolean fadeForeground) {
		// The background goes to 0 when the foreground fades in, and to 255 otherwise. The
		// foreground is animated only when that call reports a change: 150 ms on API 12 and up, or
		// the compat helper below that.
		if (fadeBackground(background, fadeForeground ? 0 : 255, true)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				foreground.animate().setDuration(150L).alpha(fadeForeground ? 1f : 0f);
			} else {
				ViewCompatImpl compat = ViewCompatFactory.impl;
				compat.setAlphaAnimated(foreground, fadeForeground ? 1f : 0f, true);
			}
		}
	}
	
	@Override
	public boolean fadeBackground(View view, int alpha, boolean animate) {
		// Background fades use a fixed 400 ms duration.
		return animateBackgroundAlpha(view, alpha, animate, 400L);
	}
	
	
	public static void clearOverlay(View toolbar, int alpha) {
	}
	
	/**
	 * Sets everything to opaque at once and leaves the animator fields untouched. Only activities
	 * that implement ActionBarHost are handled, and a pager title strip, if found, is reset as
	 * well.
	 */
	public static void resetBackgroundAlpha(AppCompatActivity activity) {
		if (activity instanceof ActionBarHost) {
			ActionBarHost host = (ActionBarHost)activity;
			EffectManager em = EffectManager.from(host.getToolbarView(), true);
			Drawable bg = host.getBackgroundDrawable();
			if (bg != null) {
				bg.setAlpha(255);
			}
			if (em != null) {
				em.setAlpha(255);
			}
			
			PagerTitleStrip strip = NestedScrollParentBase.findPagerTitleStrip(activity);
			if (strip != null) {
				bg = strip.getBackground();
				em = strip instanceof EffectManagerOwner ? ((EffectManagerOwner)strip).getEffectManager() : null;
				if (bg != null) {
					bg.setAlpha(255);
				}
				if (em != null) {
					em.setAlpha(255);
				}
			}
		}
	}
	
	/**
	 * Animate the background alpha of the ActionBar.
	 * @param view The view whose background is faded too, if not <code>null</code>.
	 * @param alpha The target alpha, in range 0 to 255.
	 * @param animate Whether to animate the change.
	 * @param duration The animation duration in milliseconds.
	 * @return <code>False</code> if this alpha is already the current target, <code>true</code> otherwise.
	 */
	@SuppressLint("NewApi")
	public boolean animateBackgroundAlpha(View view, int alpha, boolean animate, long duration) {
		// Skips the call only while a running animation already targets this alpha.
		if (currentAlpha == alpha) {
			return false;
		}
		ActionBarHost host = (ActionBarHost)context;
		final EffectManager em = EffectManager.from(host.getToolbarView(), true);
		final Drawable bg = host.getBackgroundDrawable();
		final Drawable vBg = view == null ? null : view.getBackground();
		final EffectManager vEm = view instanceof EffectManagerOwner ? ((EffectManagerOwner)view).getEffectManager() : null;
		
		// Cancelling also fires onAnimationCancel, which clears the same fields.
		if (animator != null) {
			animator.cancel();
			animator = null;
			currentAlpha = -1;
		}
		
		// With no animation requested, or below Honeycomb where ValueAnimator is absent, every
		// target is set at once. The method returns true even if none was found.
		if (!animate || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (bg != null) {
				bg.setAlpha(alpha);
			}
			if (vBg != null) {
				vBg.setAlpha(alpha);
			}
			if (em != null) {
				em.setAlpha(alpha);
			}
			if (vEm != null) {
				vEm.setAlpha(alpha);
			}
			return true;
		}
		
		// This local shadows the field. It starts from the EffectManager's alpha, then from the
		// background's alpha on KitKat and up (Drawable.getAlpha is API 19), and otherwise from 0.
		int currentAlpha = em == null ? (bg == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : bg.getAlpha()) : em.getAlpha();
		// Already at the target, so it returns true without animating and without recording a
		// target.
		if (currentAlpha == alpha) {
			return true;
		}
		ValueAnimator animator = ValueAnimator.ofInt(currentAlpha, alpha);
		animator.setDuration(duration);
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int alpha = (Integer)animation.getAnimatedValue();
				if (bg != null) {
					bg.setAlpha(alpha);
				}
				// The view's background and EffectManager are skipped when they are the same
				// objects as the host's, so no object is set twice per frame.
				if (vBg != null && vBg != bg) {
					vBg.setAlpha(alpha);
				}
				if (em != null) {
					em.setAlpha(alpha);
				}
				if (vEm != null && vEm != em) {
					vEm.setAlpha(alpha);
				}
			}
		});
		animator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Clearing the state on both end and cancel keeps a later request for the same
				// alpha from being skipped.
				FadeController.this.animator = null;
				FadeController.this.currentAlpha = -1;
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				FadeController.this.animator = null;
				FadeController.this.currentAlpha = -1;
			}
		});
		animator.start();
		// The animation is recorded only after it has started, so the guard at the top can match
		// its target.
		this.animator = animator;
		this.currentAlpha = alpha;
		return true;
	}
	
}
