package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

/**
 * Wraps an icon and tints it with the text colour of the theme, following the state of its view.
 * The static helpers tint the icons of views, menu items and preferences.
 */
public class TintDrawable extends Drawable implements Drawable.Callback {

	/** Dimmed colour while the view is disabled. */
	public static final int TINT_DISABLED = 0x2;
	/** Accent colour while pressed or focused. */
	public static final int TINT_PRESSED = 0x4;
	/** Accent colour while checked, selected or activated. */
	public static final int TINT_CHECKED = 0x8;
	/** Primary text colour instead of the secondary one. */
	public static final int TINT_PRIMARY = 0x10;

	public static final int DEFAULT_FLAGS = TINT_DISABLED | TINT_PRESSED | TINT_CHECKED | TINT_PRIMARY;

	@NonNull
	private final Drawable drawable;
	private final int flags;
	@Nullable
	private final ColorStateList colors;
	private final int accentColor;
	private int currentColor;

	public TintDrawable(@NonNull Context context, int flags, @NonNull Drawable drawable) {
		this.drawable = drawable.mutate();
		this.flags = flags;

		TypedArray a = context.obtainStyledAttributes(new int[]{
				(flags & TINT_PRIMARY) != 0 ? android.R.attr.textColorPrimary : android.R.attr.textColorSecondary});
		colors = a.getColorStateList(0);
		a.recycle();

		a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
		accentColor = a.getColor(0, 0);
		a.recycle();

		this.drawable.setCallback(this);
		currentColor = 0;
		updateTint(getState());
	}

	@NonNull
	public Drawable getWrappedDrawable() {
		return drawable;
	}

	public int getFlags() {
		return flags;
	}

	private static boolean contains(int[] state, int attr) {
		for (int s : state) {
			if (s == attr) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the tint colour for the given drawable state
	 */
	protected int getColorForState(@NonNull int[] state) {
		// a drawable outside of a view has no state: it counts as enabled
		boolean enabled = state.length == 0 || contains(state, android.R.attr.state_enabled);
		boolean pressed = contains(state, android.R.attr.state_pressed) || contains(state, android.R.attr.state_focused);
		boolean checked = contains(state, android.R.attr.state_checked) || contains(state, android.R.attr.state_selected)
				|| contains(state, android.R.attr.state_activated);

		if (accentColor != 0 && enabled) {
			if ((flags & TINT_PRESSED) != 0 && pressed) {
				return accentColor;
			}
			if ((flags & TINT_CHECKED) != 0 && checked) {
				return accentColor;
			}
		}

		if (colors == null) {
			return 0;
		}
		if (!enabled && (flags & TINT_DISABLED) != 0) {
			return colors.getColorForState(new int[]{-android.R.attr.state_enabled}, colors.getDefaultColor());
		}
		return colors.getColorForState(new int[]{android.R.attr.state_enabled}, colors.getDefaultColor());
	}

	private boolean updateTint(@NonNull int[] state) {
		int color = getColorForState(state);
		if (color == currentColor) {
			return false;
		}
		currentColor = color;
		if (color == 0) {
			drawable.clearColorFilter();
		} else {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		return true;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		drawable.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public int getMinimumWidth() {
		return drawable.getMinimumWidth();
	}

	@Override
	public int getMinimumHeight() {
		return drawable.getMinimumHeight();
	}

	@Override
	public boolean getPadding(@NonNull Rect padding) {
		return drawable.getPadding(padding);
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public int getAlpha() {
		return drawable.getAlpha();
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		if (colorFilter == null) {
			// back to the tint
			currentColor = 0;
			updateTint(getState());
		} else {
			drawable.setColorFilter(colorFilter);
		}
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean changed = drawable.setState(state);
		return updateTint(state) || changed;
	}

	@Override
	protected boolean onLevelChange(int level) {
		return drawable.setLevel(level);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		boolean changed = super.setVisible(visible, restart);
		return drawable.setVisible(visible, restart) || changed;
	}

	@Override
	public void invalidateDrawable(@NonNull Drawable who) {
		invalidateSelf();
	}

	@Override
	public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
		scheduleSelf(what, when);
	}

	@Override
	public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
		unscheduleSelf(what);
	}

	// static helpers

	/**
	 * Wraps the drawable with the default flags.
	 *
	 * @return the tinted drawable, the drawable itself if it is already tinted, null for null
	 */
	@Nullable
	public static TintDrawable wrap(@NonNull Context context, @Nullable Drawable drawable) {
		return wrap(context, DEFAULT_FLAGS, drawable);
	}

	@Nullable
	public static TintDrawable wrap(@NonNull Context context, int flags, @Nullable Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof TintDrawable) {
			return (TintDrawable) drawable;
		}
		TintDrawable tinted = new TintDrawable(context, flags, drawable);
		tinted.setBounds(drawable.getBounds());
		return tinted;
	}

	/**
	 * Tints the image of an ImageView, the compound drawables of a TextView, else the background of the view.
	 */
	public static void tintView(@NonNull Context context, @Nullable View view) {
		if (view instanceof ImageView) {
			applyTintImageView(context, (ImageView) view);
		} else if (view instanceof TextView) {
			tintTextView(context, (TextView) view);
		} else if (view != null) {
			Drawable background = view.getBackground();
			if (background != null && !(background instanceof TintDrawable)) {
				view.setBackgroundDrawable(wrap(context, background));
			}
		}
	}

	public static void tintViews(@NonNull Context context, @NonNull View[] views) {
		for (View view : views) {
			tintView(context, view);
		}
	}

	public static void tintTextView(@NonNull Context context, @Nullable TextView view) {
		if (view == null) {
			return;
		}
		Drawable[] relative = view.getCompoundDrawablesRelative();
		if (relative[0] != null || relative[2] != null) {
			view.setCompoundDrawablesRelative(wrap(context, relative[0]), wrap(context, relative[1]),
					wrap(context, relative[2]), wrap(context, relative[3]));
		} else {
			Drawable[] drawables = view.getCompoundDrawables();
			view.setCompoundDrawables(wrap(context, drawables[0]), wrap(context, drawables[1]),
					wrap(context, drawables[2]), wrap(context, drawables[3]));
		}
	}

	public static void tintTextViews(@NonNull Context context, @NonNull TextView[] views) {
		for (TextView view : views) {
			tintTextView(context, view);
		}
	}

	public static void applyTintImageView(@NonNull Context context, @Nullable ImageView view) {
		if (view != null) {
			Drawable drawable = view.getDrawable();
			if (drawable != null && !(drawable instanceof TintDrawable)) {
				view.setImageDrawable(wrap(context, drawable));
			}
		}
	}

	public static void tintImageViews(@NonNull Context context, @NonNull ImageView[] views) {
		for (ImageView view : views) {
			applyTintImageView(context, view);
		}
	}

	public static void tintMenuItem(@NonNull Context context, @Nullable MenuItem item) {
		if (item != null) {
			Drawable icon = item.getIcon();
			if (icon != null && !(icon instanceof TintDrawable)) {
				item.setIcon(wrap(context, icon));
			}
		}
	}

	public static void tintPreference(@NonNull Context context, @Nullable Preference preference) {
		if (preference != null) {
			Drawable icon = preference.getIcon();
			if (icon != null && !(icon instanceof TintDrawable)) {
				preference.setIcon(wrap(context, icon));
			}
		}
	}

	/**
	 * Tints the icon of the preference if binding it left an untinted icon.
	 *
	 * @param oldIcon the icon before binding
	 * @return true if a new icon was set, so the preference has to be bound again
	 */
	public static boolean tintMissingPreferenceIcon(@NonNull Preference preference, @Nullable Drawable oldIcon) {
		Drawable icon = preference.getIcon();
		if (icon == null || icon instanceof TintDrawable) {
			return false;
		}
		// binding replaced the icon (oldIcon) by an untinted one
		preference.setIcon(wrap(preference.getContext(), icon));
		return true;
	}
}
