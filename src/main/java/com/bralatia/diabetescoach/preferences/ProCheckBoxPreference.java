/*
 * A checkbox preference whose row carries an extra info button. The constructor reads infoText
 * from attribute index 0. getView wires the button to a click listener holding this preference,
 * keeps the button out of focus and tints it. Icons are wrapped for tinting, and onBindView binds
 * once more when a missing icon was tinted.
 */
package com.bralatia.diabetescoach.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralatia.base.preferences.ExtendedCheckBoxPreference;
import com.bralatia.diabetescoach.free.R;

import unnamed.ProCheckBoxClickListener;
import unnamed.TintDrawable;

public class ProCheckBoxPreference extends ExtendedCheckBoxPreference {
	public final String infoText;

	public ProCheckBoxPreference(@NonNull Context context, @NonNull AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProCheckBoxPreference);
		infoText = attributes.getString(0);
		attributes.recycle();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);
		View pro = view.findViewById(R.id.preferenceInfoButton);
		pro.setOnClickListener(new ProCheckBoxClickListener(this));
		// A focusable child inside a list row would take focus and clicks away from the row
		// itself.
		pro.setFocusable(false);
		pro.setFocusableInTouchMode(false);
		TintDrawable.tintView(getContext(), pro);
		return view;
	}

	@Override
	public void setIcon(@Nullable Drawable icon) {
		super.setIcon(TintDrawable.wrap(getContext(), icon));
	}

	@Override
	public void onBindView(@NonNull View view) {
		Drawable oldIcon = getIcon();
		super.onBindView(view);

		if (TintDrawable.tintMissingPreferenceIcon(this, oldIcon))
			super.onBindView(view);
	}
}
