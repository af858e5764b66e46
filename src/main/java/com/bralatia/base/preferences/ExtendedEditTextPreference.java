/*
 * Dialog preference that edits a string through an ExtendedEditText configured from XML with
 * prefix, suffix, fraction digits and a value range. The dialog layout is inflated once in the
 * constructor and reused for every dialog, so onCreateDialogView first detaches it from any
 * earlier parent. onBindDialogView loads the stored text into the field. onDialogClosed reads it
 * back, may replace it via getOutOfRangeText when the field reports an error, and saves it through
 * setText. Empty text disables dependent preferences, and instances that are not persistent carry
 * their text through SavedState.
 */
package com.bralatia.base.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;
import com.bralatia.base.widgets.ExtendedEditText;

import unnamed.LayoutIds;
import unnamed.SavedStateCreator;
import unnamed.TintDrawable;

public class ExtendedEditTextPreference extends AutoIconDialogPreference {
	/**
	 * TextView with id summary in the dialog layout; it shows the dialog message and is hidden
	 * when the message is empty.
	 */
	private TextView summaryView;

	private ExtendedEditText editText;

	public ExtendedEditText getEditText() {
		return editText;
	}

	private ViewGroup dialogView;

	/**
	 * 0 keeps out-of-range input exactly as typed. 1 stores the result of getValueInRange instead,
	 * as handled in getOutOfRangeText.
	 */
	private int outOfRangeHandling = 0;

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		setDialogTitle(title);
	}

	public ExtendedEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent; onCreateDialogView returns this same instance every time the
		// dialog opens.
		dialogView = (ViewGroup) inflater.inflate(LayoutIds.extended_edit_text_dialog, null, false);
		summaryView = (TextView) dialogView.findViewById(android.R.id.summary);
		editText = (ExtendedEditText) dialogView.findViewById(android.R.id.edit);
		// Runs before attribute parsing so the message view already reflects the dialog message
		// the base constructor read.
		updateMessageView();

		// parse attributes
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendedEditTextPreference);
		String prefix = a.getString(R.styleable.ExtendedEditTextPreference_editPrefix);
		String suffix = a.getString(R.styleable.ExtendedEditTextPreference_editSuffix);
		int minFracDigits = a.getInt(R.styleable.ExtendedEditTextPreference_minFractionDigits, 0);
		// Without XML values, the field allows between 0 and 3 fraction digits.
		int maxFracDigits = a.getInt(R.styleable.ExtendedEditTextPreference_maxFractionDigits, 3);
		float minValue = a.getFloat(R.styleable.ExtendedEditTextPreference_editMinValue, -Float.MAX_VALUE);
		float maxValue = a.getFloat(R.styleable.ExtendedEditTextPreference_editMaxValue, -Float.MAX_VALUE);
		outOfRangeHandling = a.getInt(R.styleable.ExtendedEditTextPreference_editOutOfRangeHandling, 0);
		a.recycle();

		// apply extended options
		editText.setFractionDigits(minFracDigits, maxFracDigits);
		editText.setPrefix(prefix);
		editText.setSuffix(suffix);
		editText.setValueRange(minValue, maxValue);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// force icon tinting
			super.setIcon(TintDrawable.wrap(context, getIcon()));
		}
	}

	public ExtendedEditTextPreference(Context context, AttributeSet attrs) {
		// Uses the platform edit text preference style as the default style attribute.
		this(context, attrs, android.R.attr.editTextPreferenceStyle);
	}

	public ExtendedEditTextPreference(Context context) {
		this(context, null);
	}

	@Override
	public void setDialogMessage(CharSequence dialogMessage) {
		super.setDialogMessage(dialogMessage);
		updateMessageView();
	}

	private void updateMessageView() {
		final TextView summary = summaryView;
		// summaryView is null while the base constructor runs, so calls that arrive before the
		// constructor assigns it are ignored.
		if (summary != null) {
			final CharSequence message = getDialogMessage();
			if (TextUtils.isEmpty(message)) {
				summary.setVisibility(View.GONE);
			} else {
				summary.setText(message);
				summary.setVisibility(View.VISIBLE);
			}
		}
	}

	private String text;

	public void setText(String text) {
		// Dependents are notified only when the blocking state flips, for example from "" to "5".
		final boolean wasBlocking = shouldDisableDependents();
		if (text == null) {
			// null is stored as "", which counts as empty and therefore disables dependents.
			text = "";
		}
		this.text = text;
		persistString(text);

		final boolean isBlocking = shouldDisableDependents();
		if (isBlocking != wasBlocking) notifyDependencyChange(isBlocking);

		notifyChanged();
	}

	public void setEditSuffix(String suffix) {
		if (editText != null) {
			editText.setSuffix(suffix);
		}
	}

	public String getText() {
		return text;
	}

	@Override
	public void onBindDialogView(View view) {
		// function is called after createDialogView(), if bindDialogView() was not overriden
		super.onBindDialogView(view);
		if (summaryView != null) summaryView.setText(getDialogMessage());
		final ExtendedEditText edit = editText;
		if (edit != null) {
			edit.setText(text);
			// Text that falls outside the configured range is cleared rather than shown.
			if (!editText.isInRange()) {
				edit.setText(null);
			}
		}
	}

	@Override
	protected View onCreateDialogView() {
		final ViewGroup dlg = dialogView;
		// A view can have only one parent, and adding the still-attached view to a new dialog
		// would throw.
		final ViewParent parent = dlg.getParent();
		if (parent instanceof ViewGroup) {
			// our dialog view is still attached to a previous parent
			((ViewGroup) parent).removeView(dlg);
		}
		return dlg;
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult && editText != null) {
			// A null value here ends up stored as "" by setText.
			String value = editText.getText() == null ? null : editText.getText().toString();

			// A non-null error on the field marks the entry as out of range. With handling 1 the
			// replacement text is used; otherwise the typed text is kept.
			if (editText.getError() != null) {
				final String outOfRangeText = getOutOfRangeText();
				if (outOfRangeText != null) value = outOfRangeText;
			}

			if (callChangeListener(value)) {
				setText(value);
			}
		}
	}

	/**
	 * retrieves the text to be put into the preference in case where the user enters
	 * an out-of-range value
	 *
	 * @return The text that should be put into the preference, or null
	 */
	protected String getOutOfRangeText() {
		if (editText != null) {
			switch (outOfRangeHandling) {
				case 1:
					// use the value brought into the valid range
					return editText.setFormattedValue(editText.getValueInRange());
				default:
					return null;
			}
		}
		return null;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the current text, which is null on the first call, is the fallback for
		// the persisted string. Otherwise the XML default is used, and a null default becomes
		// empty text.
		setText(restorePersistedValue ? getPersistedString(text) : (String) defaultValue);
	}

	@Override
	public boolean shouldDisableDependents() {
		// Dependents are disabled when the text is empty, or when the base class would disable
		// them anyway.
		return TextUtils.isEmpty(text) || super.shouldDisableDependents();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// A persistent preference can be restored from storage, so only the base state is saved.
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		final SavedState result = new SavedState(superState);
		result.value = text;
		return result;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The exact class comparison sends any other state type, including state from other
		// preferences, to the base class.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
		} else {
			final SavedState myState = (SavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());
			setText(myState.value);
		}
	}

	public static class SavedState extends BaseSavedState {
		String value;

		public SavedState(Parcel source) {
			super(source);
			// The read order matches writeToParcel: the superclass data first, then the value
			// string.
			value = source.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(value);
		}

		@SuppressWarnings("hiding")
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		public SavedState(Parcelable superState) {
			super(superState);
		}
	}
}
