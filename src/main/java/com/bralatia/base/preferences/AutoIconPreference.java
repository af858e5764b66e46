/*
 * Plain preference with the same icon handling as the other AutoIcon classes. On API 11 and later,
 * icons set through setIcon are wrapped with TintDrawable.wrap. A bind is repeated once when
 * TintDrawable.tintMissingPreferenceIcon returns true for the icon held before the first bind. The
 * constructors only forward to Preference.
 */
package com.bralatia.base.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import unnamed.TintDrawable;

public class AutoIconPreference extends Preference {
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AutoIconPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public AutoIconPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AutoIconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoIconPreference(Context context) {
		super(context);
	}

	@Override
	public void setIcon(Drawable drawable) {
		// The API 11 check means icons on older levels are stored without wrapping.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setIcon(TintDrawable.wrap(getContext(), drawable));
		} else {
			super.setIcon(drawable);
		}
	}

	@Override
	protected void onBindView(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The icon is read before super.onBindView so the helper can compare it with the icon
			// the bind leaves behind.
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
