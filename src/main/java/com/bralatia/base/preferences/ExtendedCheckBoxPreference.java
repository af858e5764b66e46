/*
 * Checkbox preference that can show a separate icon while checked (iconOn) and while unchecked
 * (iconOff), both read from XML and passed through TintDrawable.wrap. currentIcon remembers the
 * icon to fall back to when the icon for the current state is absent. On API 11 and later,
 * onBindView chooses the icon for the current checked state before binding. It binds once more if
 * the bind produced an icon where there was none. Below API 11 the framework bind runs unchanged.
 */
package com.bralatia.base.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bralatia.diabetescoach.free.R;
import unnamed.TintDrawable;

public class ExtendedCheckBoxPreference extends CheckBoxPreference {
	/**
	 * Icon last stored by setIcon or adopted during binding; it is restored when no state-specific
	 * icon applies.
	 */
	@Nullable protected Drawable currentIcon;
	@Nullable protected Drawable iconOn;
	@Nullable protected Drawable iconOff;

	/**
	 * Set on API levels below 11, where the icon is not tinted
	 */
	protected boolean useLegacyIcon = false;

	/**
	 * This constructor skips initAttributes, so iconOn, iconOff and currentIcon stay null and
	 * binding falls back to the base icon.
	 */
	public ExtendedCheckBoxPreference(Context context) {
		super(context);
	}

	public ExtendedCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0, 0);
	}

	public ExtendedCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ExtendedCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	@SuppressLint("NewApi")
	protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// getDrawable gives null for an attribute missing from XML, and that result is still
		// handed to TintDrawable.wrap.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendedCheckBoxPreference, defStyleAttr, defStyleRes);
		iconOn = TintDrawable.wrap(context, a.getDrawable(R.styleable.ExtendedCheckBoxPreference_iconOn));
		iconOff = TintDrawable.wrap(context, a.getDrawable(R.styleable.ExtendedCheckBoxPreference_iconOff));
		a.recycle();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// api11 handling = tinted icon
			final Drawable icon = getIcon();
			if (icon == null) {
				currentIcon = null;
				useLegacyIcon = false;
			} else {
				super.setIcon(currentIcon = TintDrawable.wrap(context, icon));
			}
		} else {
			// api8/9/10 handling
			currentIcon = null;
			useLegacyIcon = true;
		}
	}

	@Override
	public void setIcon(Drawable drawable) {
		// Every icon stored through this method, including iconOn or iconOff chosen in onBindView,
		// is wrapped and recorded as currentIcon.
		super.setIcon(currentIcon = TintDrawable.wrap(getContext(), drawable));
	}

	@Override
	public void onBindView(View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			super.onBindView(view);
		} else {
			// useCurrentIcon stays true only when the icon for the current state is null, for
			// example checked with no iconOn.
			boolean useCurrentIcon = true;
			final boolean checked = isChecked();
			if (checked && iconOn != null) {
				setIcon(iconOn);
				useCurrentIcon = false;
			} else if (!checked && iconOff != null) {
				setIcon(iconOff);
				useCurrentIcon = false;
			}

			final Drawable oldIcon = getIcon();

			if (useCurrentIcon) {
				// An icon identical to iconOn or iconOff belongs to the other state here, so it is
				// replaced by currentIcon when one exists.
				if (oldIcon == null || oldIcon == iconOn || oldIcon == iconOff) {
					// no usable icon set -> restore the current one
					if (currentIcon != null) {
						super.setIcon(currentIcon);
					}
				} else if (oldIcon instanceof TintDrawable) {
					// icon is already tinted -> keep it
					currentIcon = oldIcon;
				} else {
					// untinted icon -> wrap it
					super.setIcon(currentIcon = TintDrawable.wrap(getContext(), oldIcon));
				}
			}

			super.onBindView(view);

			final Drawable newIcon = getIcon();
			// The recursive call ends after one level: on the second pass getIcon is already
			// non-null before binding, so this branch is not taken again.
			if (oldIcon == null && newIcon != null) {
				// icon appeared during binding -> tint it and bind again
				super.setIcon(currentIcon = TintDrawable.wrap(getContext(), newIcon));
				onBindView(view);
			}
		}
	}
}
