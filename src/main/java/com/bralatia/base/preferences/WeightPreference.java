/*
 * An Android dialog preference for entering a body weight, kept as a string and shaped by the unit
 * system read from settings when the views are built. In US or imperial mode the text goes through
 * a weight input filter and is parsed into a PoundWeight, and the kilogram figure is what gets
 * stored. In other modes the field is a plain decimal kilogram entry limited to a value range. One
 * inflated dialog view is kept and reused each time the dialog opens. The stored string drives
 * persistence, the enabling of dependent preferences and instance-state saving.
 */
package com.bralatia.base.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.bralatia.base.units.PoundWeight;
import com.bralatia.base.units.WeightUnit;
import com.bralatia.base.widgets.ExtendedEditText;

import java.text.NumberFormat;
import java.util.EnumSet;

import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.Settings2;
import unnamed.FormatFlag;
import unnamed.UnitSystem;
import unnamed.WeightInputFilter;
import unnamed.NumberParser;
import unnamed.WeightSavedStateCreator;

public class WeightPreference extends AutoIconDialogPreference {

	// <editor-fold defaultstate="collapsed" desc="Constructors">
	public WeightPreference(Context context) {
		this(context, null);
		initViews(context);
	}

	public WeightPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextPreferenceStyle);
		initViews(context);
	}

	public WeightPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	// </editor-fold>

	private void initViews(Context context) {
		// The unit system is read once here, so a later change in settings reaches this preference
		// only when its views are built again.
		final UnitSystem unitSystem = Settings2.getInstance(context).getUnitSystem();
		this.unitSystem = unitSystem;

		final ViewGroup dialogView = (ViewGroup) LayoutInflater.from(context).inflate(LayoutIds.extended_edit_text_dialog, null, false);
		final TextView messageView = (TextView) dialogView.findViewById(android.R.id.summary);
		final ExtendedEditText editText = (ExtendedEditText) dialogView.findViewById(android.R.id.edit);

		this.dialogView = dialogView;
		this.messageView = messageView;
		this.editText = editText;

		this.updateMessage();

		// US and imperial take free text, since a weight may be typed in more than one unit; any
		// other system gets numeric input limited to 1 to 2000 with up to one fraction digit.
		switch (unitSystem) {
			case US:
			case IMPERIAL: {
				editText.setSuffix(null);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				final WeightInputFilter inputFilter = new WeightInputFilter(context, unitSystem);
				editText.setFilters(new InputFilter[] { inputFilter });
				editText.setHint(context.getString(ResourceIds.unit_name_pound));
				this.inputFilter = inputFilter;
				break;
			}

			default: {
				// A null filter is how onBindDialogView and onDialogClosed tell that the kilogram
				// path is in use.
				this.inputFilter = null;

				editText.setFractionDigits(0, 1);
				editText.setSuffix(context.getString(ResourceIds.unit_kilogram));
				editText.setValueRange(1f, 2000f);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				editText.setHint(context.getString(ResourceIds.unit_kilogram));

				break;
			}
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Utils">
	public float parseValue(final float defaultValue) {
		return NumberParser.parseFloat(this.storedValue, defaultValue);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Dialog message">
	@Override
	public void setTitle(final CharSequence title) {
		super.setTitle(title);
		setDialogTitle(title);
	}

	@Override
	public void setDialogMessage(final CharSequence message) {
		super.setDialogMessage(message);

		this.updateMessage();
	}

	/**
	 * The null check covers calls that arrive before initViews has assigned the message view; an
	 * empty message hides the view so it takes no space.
	 */
	private void updateMessage() {
		final TextView messageView = this.messageView;
		if (messageView != null) {
			final CharSequence message = getDialogMessage();
			if (TextUtils.isEmpty(message)) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(message);
				messageView.setVisibility(View.VISIBLE);
			}
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Value">
	public void setValue(double value) {
		// Formats in the default locale with at most two fraction digits, so 72.456 becomes
		// "72.46".
		final NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		this.setValue(nf.format(value));
	}

	public float getValue() {
		return this.parseValue(0f);
	}

	public PoundWeight getWeight() {
		return this.toPoundWeight(this.unitSystem.getCommonWeightUnits());
	}

	public PoundWeight toPoundWeight(EnumSet<WeightUnit> allowedUnits) {
		// SI yields null, and callers fall back to the raw string. Otherwise the parsed stored
		// number is scaled by 1000 before conversion, so a stored "2.5" is passed as 2500.
		return this.unitSystem == UnitSystem.SI ? null : PoundWeight.ofUnits(this.getValue() * 1000f, this.unitSystem, (allowedUnits != null ? allowedUnits : this.unitSystem.getCommonWeightUnits()));
	}

	public void setValue(String value) {
		// Dependents are notified only when their blocked state actually flips. A null or empty
		// value blocks them (see shouldDisableDependents).
		final boolean wasBlocking = shouldDisableDependents();
		storedValue = value;
		persistString(value);
		final boolean isBlocking = shouldDisableDependents();
		if (isBlocking != wasBlocking) {
			notifyDependencyChange(isBlocking);
		}
		notifyChanged();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Dialog">
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		if (messageView != null)
			messageView.setText(getDialogMessage());

		if (editText != null) {
			final PoundWeight weight = this.getWeight();
			final WeightInputFilter inputFilter = this.inputFilter;
			// In pound mode the stored kilograms are shown again in the filter's default and
			// allowed units. In SI mode, or when no weight can be built, the raw string is shown.
			if (inputFilter != null && weight != null) {
				editText.setText(weight.format(getContext(), inputFilter.getDefaultUnit(), inputFilter.getAllowedUnits(), EnumSet.of(FormatFlag.MULTI_UNIT_FLOATING_POINT_VALUES)));
			} else {
				editText.setText(storedValue);
			}
		}
	}

	@Override
	protected View onCreateDialogView() {
		// The same inflated view is returned on every opening, and it must be detached from the
		// previous dialog's parent first, because Android refuses to add a view that already has a
		// parent.
		final ViewGroup oldView = this.dialogView;
		if (oldView == null) {
			return null;
		} else {
			final ViewParent parent = oldView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(oldView);
			}
			return oldView;
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			final ExtendedEditText editText = this.editText;
			if (editText != null) {
				final WeightInputFilter inputFilter = this.inputFilter;
				// Empty text is parsed as null. The SI path never parses and goes to the
				// range-checked branch.
				final PoundWeight weight = this.unitSystem == UnitSystem.SI ? null : PoundWeight.parse(getContext(), TextUtils.isEmpty(editText.getText()) ? null : editText.getText().toString(), this.unitSystem);
				String value;
				if (inputFilter != null && weight != null) {
					// When the field shows an error, its text is replaced with the parsed weight's
					// own formatting before the kilogram value is taken.
					if (editText.getError() != null) {
						editText.setText(weight.format(this.getContext(), inputFilter.getDefaultUnit(), inputFilter.getAllowedUnits(), EnumSet.of(FormatFlag.MULTI_UNIT_FLOATING_POINT_VALUES)));
					}
					// Pound-mode input is stored as kilograms in Double.toString form, which
					// toPoundWeight later reads back.
					value = Double.toString(weight.getKilograms());
				} else {
					// This branch also handles pound-mode text that could not be parsed, and then
					// stores the raw text. Empty text becomes null, which disables dependents.
					float value_ = editText.getValueInRange();
					if (editText.getError() != null) {
						editText.setFormattedValue(value_);
					}
					value = TextUtils.isEmpty(editText.getText()) ? null : editText.getText().toString();
				}
				// The change listener may veto the value, in which case nothing is stored or
				// persisted.
				if (callChangeListener(value)) {
					this.setValue(value);
				}
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// The current stored value serves as the fallback when nothing has been persisted yet.
		this.setValue(restoreValue ? getPersistedString(this.storedValue) : (String) defaultValue);

	}

	@Override
	public boolean shouldDisableDependents() {
		return TextUtils.isEmpty(storedValue) || super.shouldDisableDependents();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// A persisted value is reloaded through onSetInitialValue, so only non-persistent
		// preferences put the value into the parcel.
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		final WeightPreference.SavedState myState = new WeightPreference.SavedState(superState);
		myState.selectedValue = this.storedValue;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The exact class is compared, so a subclass of SavedState is passed to the superclass
		// untouched.
		if (state == null || !state.getClass().equals(WeightPreference.SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		WeightPreference.SavedState myState = (WeightPreference.SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		this.setValue(myState.selectedValue);
	}
	// </editor-fold>

	private ViewGroup dialogView;
	private TextView messageView;
	private ExtendedEditText editText;

	private WeightInputFilter inputFilter;

	private String storedValue;

	private UnitSystem unitSystem;

public static class SavedState extends Preference.BaseSavedState {

	// <editor-fold defaultstate="collapsed" desc="Writing">
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The string must be written after the superclass state, in the same order that the Parcel
		// constructor reads it back.
		dest.writeString(this.selectedValue);
	}

	public static final Parcelable.Creator<SavedState> CREATOR = new WeightSavedStateCreator();
	// </editor-fold>

	public SavedState(Parcel source) {
		super(source);
		this.selectedValue = source.readString();
	}

	// <editor-fold defaultstate="collapsed" desc="Other">
	public SavedState(Parcelable superState) {
		super(superState);
	}

	/**
	 * Holds the stored string of a non-persistent preference across recreation, and may be null.
	 */
	String selectedValue;
	// </editor-fold>
}
}
