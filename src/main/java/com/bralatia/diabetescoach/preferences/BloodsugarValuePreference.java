/*
 * Stores a blood sugar value as mg/dL text and shows and edits it in the user's chosen unit,
 * multiplied by a factor. The constructor reads the edit text's suffix and styled attributes, then
 * setUnit takes the unit from settings and adjusts the edit text's range, input type and suffix.
 * When the dialog opens, onBindDialogView limits input using other stored preferences named by the
 * min and max keys, and fills the field through updateMessageView. On a positive close,
 * getEditedValue converts the entry back to mg/dL for storage. The dialog and summary code switch
 * on or format with unit, so setUnit has to have set it first.
 */
package com.bralatia.diabetescoach.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.bralatia.diabetescoach.free.R;
import com.bralatia.base.preferences.ExtendedEditTextPreference;
import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;

import unnamed.NumberParser;
import unnamed.UnitConverter;

/**
 * A {@link EditTextPreference} that shows the bloodsugar value in the selected unit and suffix in the EditText and the summary and applies {@link #factor}.
 */
public class BloodsugarValuePreference
		extends ExtendedEditTextPreference {
	
	public BloodsugarValuePreference(@NonNull final Context context, @NonNull final AttributeSet attrs) {
		super(context, attrs);
		
		final ExtendedEditText editText = getEditText();
		// Captured before setUnit runs, because updateSuffix combines this suffix with the unit
		// label.
		this.suffix = (editText != null) ? editText.getSuffix() : null;
		
		// Indices 0, 1 and 2 follow the attribute order of the styleable; each result is null when
		// its attribute is absent.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BloodsugarValuePreference);
		extraSummary = a.getString(0);
		minValueKey = a.getString(1);
		maxValueKey = a.getString(2);
		a.recycle();
		
		// Runs last because setUnit reads the fields assigned above.
		this.setUnit(Settings.getInstance2(context).getBloodsugarUnit());
	}
	
	
	/**
	 * The unit of the currently shown value.
	 * <p/>
	 * Initially {@code null}. {@link #setUnit(BloodsugarUnit)} must be called.
	 */
	private BloodsugarUnit unit = null;
	
	/**
	 * A factor applied to the value shown in {@link #unit}.
	 */
	private float factor = 1f;
	
	/**
	 * An extra summary to append to the {@link #getSummary() summary}.
	 */
	@Nullable
	private CharSequence extraSummary;
	/**
	 * The extra suffix to show in the {@link ExtendedEditText}.
	 */
	@Nullable
	private String       suffix;
	private final String minValueKey;
	private final String maxValueKey;
	
	
	public void setExtraSummary(@Nullable final CharSequence extraSummary) {
		this.extraSummary = extraSummary;
	}
	
	@Override
	public void setEditSuffix(@Nullable final String suffix) {
		this.suffix = suffix;
		updateSuffix();
	}
	
	/**
	 * Set a new value for {@link #factor}
	 *
	 * @param factor The new value for {@link #factor}
	 */
	public void setFactor(final float factor) {
		this.factor = factor;
	}
	
	/**
	 * Format a number without a fractional part if it is integral.
	 */
	@NonNull
	private static String formatNumber(final double number) {
		// A whole value such as 5.0 prints as "5", while 5.5 stays "5.5".
		final int rounded = (int) Math.round(number);
		return (rounded == number) ? Integer.toString(rounded) : Double.toString(number);
	}
	
	/**
	 * Get the stored value in {@link #unit}, multiplied by {@link #factor} and rounded to one decimal.
	 */
	@NonNull
	public String updateMessageView() {
		// Empty, unparsable or negative text yields -1, which shows as "0".
		final float value = NumberParser.parseFloat(getText(), -1f);
		final String text;
		if (value < 0) {
			text = "0";
		} else {
			final double valueP;
			final double tmp;
			switch (unit) {
				case MILLI_MOL_PER_LITER:
				case GRAM_PER_LITER:
					tmp = UnitConverter.convertFromMgDl(value, unit) * factor;
					// Rounds to one decimal, so 9.9912 becomes 99.912, then 100, then 10.0, which
					// prints as "10".
					valueP = Math.round(tmp * 10d) / 10d;
					text = formatNumber(valueP);
					break;
				
				case MILLI_GRAM_PER_DECILITER:
				default:
					tmp = value * factor;
					// The mg/dL branch needs no conversion, only the factor and the same
					// one-decimal rounding.
					valueP = Math.round((float) tmp * 10f) / 10d;
					text = formatNumber(valueP);
					break;
			}
		}
		return text;
	}
	
	/**
	 * Get the value edited in the edit text, converted back into the stored unit.
	 *
	 * @return The valid text or <code>null</code>.
	 */
	@Nullable
	public String getEditedValue() {
		@Nullable final String output;
		final ExtendedEditText editText = getEditText();
		if (editText == null) {
			output = null;
		} else {
			//noinspection ConstantConditions
			@Nullable final Editable text = editText.getText();
			if (text == null) {
				output = null;
			} else {
				// A negative or unparsable entry returns null, so onDialogClosed keeps the stored
				// value.
				final float valueF = NumberParser.parseFloat(text.toString(), -1f);
				if (valueF < 0) {
					output = null;
				} else {
					switch (unit) {
						case MILLI_MOL_PER_LITER:
						case GRAM_PER_LITER:
							// Dividing by factor first undoes the scaling applied for display,
							// then the result is converted to mg/dL for storage.
							output = formatNumber(UnitConverter.convertToMgDl(valueF / factor, unit));
							break;
						
						case MILLI_GRAM_PER_DECILITER:
						default:
							output = formatNumber(valueF / factor);
							break;
					}
				}
			}
		}
		return output;
	}
	
	@Override
	public void onBindDialogView(@NonNull final View view) {
		super.onBindDialogView(view);
		
		final ExtendedEditText editText = getEditText();
		if (editText != null) {
			final float minValue;
			{
				final double minValuePre;
				if (minValueKey == null) {
					// Without a key the lower bound stays open.
					minValuePre = -Double.MAX_VALUE;
				} else {
					// The -Float.MAX_VALUE default marks a missing or unparsable stored value,
					// which the check below treats as no bound.
					final float minValueDl = NumberParser.parseFloat(getSharedPreferences().
							getString(minValueKey, null), -Float.MAX_VALUE);
					if (minValueDl > -Float.MAX_VALUE) {
						minValuePre = UnitConverter.convertFromMgDl(minValueDl, unit);
					} else {
						minValuePre = -Double.MAX_VALUE;
					}
				}
				// Casting ±Double.MAX_VALUE to float gives ±Infinity.
				minValue = (float) minValuePre;
			}
			final float maxValue;
			{
				final double maxValuePre;
				if (maxValueKey == null) {
					maxValuePre = Double.MAX_VALUE;
				} else {
					// The same -Float.MAX_VALUE marker is used here, and it maps to an open upper
					// bound.
					final float maxValueDl = NumberParser.parseFloat(getSharedPreferences().
							getString(maxValueKey, null), -Float.MAX_VALUE);
					if (maxValueDl > -Float.MAX_VALUE) {
						maxValuePre = UnitConverter.convertFromMgDl(maxValueDl, unit);
					} else {
						maxValuePre = Double.MAX_VALUE;
					}
				}
				maxValue = (float) maxValuePre;
			}
			// The bounds are in the display unit, matching the text set next.
			editText.setValueRange(minValue, maxValue);
			editText.setText(updateMessageView());
		}
	}
	
	
	@Override
	public void onDialogClosed(final boolean positiveResult) {
		if (positiveResult) {
			final String editedValue = getEditedValue();
			
			// The change listener may veto the new value; in that case nothing is stored.
			if (editedValue != null && callChangeListener(editedValue)) {
				setText(editedValue);
			}
		}
	}
	
	
	@Override
	public void setTitle(final CharSequence title) {
		super.setTitle(title);
		// Keeps the dialog title the same as the preference title.
		setDialogTitle(title);
	}
	
	
	/**
	 * Set the bloodsugar unit to use.
	 * @param newUnit The bloodsugar unit to use. No change occurs if the new unit is equal to the currently selected one.
	 */
	private void setUnit(@NonNull final BloodsugarUnit newUnit) {
		if (unit != newUnit) {
			// On the first call the existing range is taken to be in mg/dL.
			final BloodsugarUnit oldUnit = (unit == null) ? BloodsugarUnit.MILLI_GRAM_PER_DECILITER : unit;
			
			final ExtendedEditText editText = getEditText();
			if (editText != null) {
				// The first call converts the bounds straight from mg/dL; later calls first turn
				// them back into mg/dL from the old unit.
				if (unit == null) {
					editText.setValueRange((float) UnitConverter
									.convertFromMgDl(editText.getMinValue(),
											newUnit),
							(float) UnitConverter
									.convertFromMgDl(editText.getMaxValue(),
											newUnit));
				} else {
					editText.setValueRange((float) UnitConverter
									.convertFromMgDl(
											UnitConverter.convertToMgDl(
													editText.getMinValue
															(),
													oldUnit), newUnit),
							(float) UnitConverter
									.convertFromMgDl(
											UnitConverter.convertToMgDl(
													editText.getMaxValue
															(),
													oldUnit), newUnit));
				}
				// Assigned before updateSuffix, which reads unit for its label.
				unit = newUnit;
				switch (newUnit) {
					case MILLI_MOL_PER_LITER:
					case GRAM_PER_LITER:
						editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER |
								EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
						editText.setFilters(
								new InputFilter[]{new InputFilter.LengthFilter(6)});
						break;
					
					case MILLI_GRAM_PER_DECILITER:
						editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER |
								EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
						editText.setFilters(
								new InputFilter[]{new InputFilter.LengthFilter(6)});
						break;
					
					// Any other unit leaves input type and filters unchanged.
					default:
						break;
				}
				updateSuffix();
			}
		}
	}
	
	private void updateSuffix() {
		final ExtendedEditText editText = getEditText();
		if (editText != null) {
			final CharSequence string =
					appendSuffix(unit.getLabel(getContext()), suffix);
			editText.setSuffix(string.toString());
		}
	}
	
	@NonNull
	@Override
	public CharSequence getSummary() {
		// Unparsable text counts as 0; only the factor is applied here, and formatBloodsugar
		// receives the unit.
		final float valueInTargetUnitF =
				NumberParser.parseFloat(getText(), 0f) * factor;
		
		final CharSequence summary1 = new ExtUnitFormat(getContext())
				.formatBloodsugar(valueInTargetUnitF, unit);
		
		final CharSequence superSummary = super.getSummary();
		
		final CharSequence summary;
		if (!TextUtils.isEmpty(superSummary)) {
			// A non-empty inherited summary acts as a format string, with the formatted value as
			// its argument.
			summary = String.format(superSummary.toString(), summary1);
		} else {
			summary = summary1;
		}
		
		return appendSuffix(summary, extraSummary);
	}
	
	
	@NonNull
	private static CharSequence appendSuffix(@NonNull final CharSequence string,
	                                         @Nullable final CharSequence suffix) {
		// Joins with a single space only when the suffix is non-empty; otherwise the string is
		// returned as it is.
		return !TextUtils.isEmpty(suffix) ? TextUtils.concat(string, " ",
				suffix) : string;
	}
}
