/*
 * List preference that applies the same icon handling as the dialog base class, without inheriting
 * from it. On API 11 and later, setIcon wraps each icon with TintDrawable.wrap. onBindView binds
 * once, asks TintDrawable.tintMissingPreferenceIcon about the icon held before that bind, and
 * binds again when it returns true. Every constructor only forwards to ListPreference.
 */
package com.bralatia.base.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import unnamed.TintDrawable;

public class AutoIconListPreference extends ListPreference {
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AutoIconListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AutoIconListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AutoIconListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoIconListPreference(Context context) {
		super(context);
	}

	@Override
	public void setIcon(Drawable drawable) {
		// The wrap happens only from API 11 on. On API 8 to 10 the drawable is passed through
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setIcon(TintDrawable.wrap(getContext(), drawable));
		} else {
			super.setIcon(drawable);
		}
	}

	@Override
	protected void onBindView(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The pre-bind icon is passed to tintMissingPreferenceIcon so it can tell whether
			// binding produced an icon that still needs handling.
			Drawable oldIcon = this.getIcon();
			super.onBindView(view);
			if (TintDrawable.tintMissingPreferenceIcon(this, oldIcon)) {
				// second run will tint our new icon
				super.onBindView(view);
			}
		} else {
			super.onBindView(view);
		}
	}
}
