/*
 * Changes how theme selection behaves in this flavor. Asking to update the theme shows an
 * information dialog saying the pro flavor is required, and no theme is applied. When the
 * preference dialog closes with a positive result, the pending theme is reported as a labeled
 * tracking event.
 */
package com.bralatia.diabetescoach.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

import unnamed.BaseUtils;
import unnamed.ProRestrictions;
import unnamed.ThemeDialogClickListener;

public class ThemePreference extends com.bralatia.base.preferences.ThemePreference {
	public ThemePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updateTheme() {
		Context context = getContext();
		// The positive Close button has a null listener, so it only dismisses the dialog.
		AlertDialog.Builder builder = BaseUtils.createDialogBuilder(context)
				.setTitle(getTitle())
				.setMessage(R.string.dialog_message_pro_flavor_required_for_theme)
				.setPositiveButton(R.string.close, null);
		// The purchase button is added only when ProRestrictions.isLimited() returns false.
		if (!ProRestrictions.isLimited())
			builder.setNegativeButton(R.string.action_buy_app_on_google_play, new ThemeDialogClickListener(this, context));
		// Icon attributes need API 11, so older devices show the dialog without an icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder.setIconAttribute(R.attr.iconInfo);
		builder.show();
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		// Tracking needs an Activity to reach the TrackingApplication. Any other context type
		// silently skips the event.
		super.onDialogClosed(positiveResult);
		Context context = getContext();
		if (positiveResult && context instanceof Activity) {
			Activity activity = (Activity) context;
			((TrackingApplication) activity.getApplication()).trackLabeledEvent(activity, TrackingApplication.themeSelectedEvent, pendingTheme);
		}
	}
}
