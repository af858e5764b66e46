/*
 * Adds no behaviour to ListPreference. Each of the four constructors passes its arguments to the
 * matching ListPreference constructor, so it can be declared in preference XML like the base
 * class.
 */
package com.bralatia.diabetescoach.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class NumberListPreference extends ListPreference {
	public NumberListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public NumberListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NumberListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberListPreference(Context context) {
		super(context);
	}
}
