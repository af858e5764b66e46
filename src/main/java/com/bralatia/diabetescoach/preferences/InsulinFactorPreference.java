package com.bralatia.diabetescoach.preferences;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bralatia.base.preferences.ExtendedEditTextPreference;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.InsulinFactorUnit;

import unnamed.DataProvider;
import unnamed.NumberParser;
import unnamed.UnitSystem;

/**
 * A preference that allows changing an "insulin per carbohydrates" value
 */
@SuppressWarnings("unused")
public class InsulinFactorPreference
		extends ExtendedEditTextPreference {
	
	public InsulinFactorPreference(@NonNull final Context context, @NonNull final AttributeSet attrs) {
		super(context, attrs);
		
		final Settings settings = Settings.getInstance2(context);
		// Must be set before setUnits, which refreshes the summary through updateMessageView;
		// while null, that method returns 0.
		this.conversionSource = settings.getNutrientUnitSystem();
		this.setUnits(settings.getInsulinFactorInputType(), settings.getCarbohydratesUnit());
	}
	
	
	/**
	 * The unit in which the user inputs and views the insulin factor.
	 */
	@Nullable
	private InsulinFactorUnit insulinUnit = null;
	/**
	 * The unit in which the user inputs carbohydrates values. In case of an insulin to carbs factor the user must specify corresponding, <i>known good</i> values in this unit.
	 */
	@Nullable
	private CarbohydratesUnit carbUnit    = null;
	
	/**
	 * An extra summary to append to the {@link #getSummary() summary}.
	 */
	@Nullable
	private CharSequence extraSummary = null;
	/**
	 * The source system in which {@link #carbUnit} is defined to convert into foreign systems.
	 */
	@NonNull
	private final UnitSystem conversionSource;
	
	
	public void setExtraSummary(@Nullable final CharSequence extraSummary){
		this.extraSummary = extraSummary;
		// Refresh the shown summary at once so the new extra text appears.
		setSummary(getSummary());
	}
	
	/**
	 * Get the stored value converted into {@link #insulinUnit}.
	 *
	 * @return The converted value in {@link #insulinUnit} or 0 on error.
	 */
	public double updateMessageView() {
		final float valueF = NumberParser.parseFloat(getText(), -1f);
		final double valueA;
		if ((valueF < 0) || carbUnit == null || insulinUnit == null || conversionSource == null) {
			valueA = 0d;
		} else {
			// The stored text is read in carbUnit and converted to grams against conversionSource,
			// then from INSULIN_PER_CARBS_UNIT into insulinUnit. A missing unit or a negative or
			// unparseable value yields 0.
			final float factorF = (float) carbUnit.toCarbohydrateGrams(valueF, conversionSource);
			valueA = InsulinFactorUnit.INSULIN_PER_CARBS_UNIT.convert(insulinUnit, factorF);
		}
		return valueA;
	}
	
	@NonNull
	private static String formatFloat(final float f){
		final int rounded = Math.round(f);
		// 2.0f gives "2" and 0.25f gives "0.25".
		return (rounded == f) ? Integer.toString(rounded) : Float.toString(f);
	}
	
	/**
	 * Get the stored value in display-ready format, rounded to four decimals.
	 * @return The formatted value.
	 */
	@NonNull
	public String getDisplayValue() {
		final double valueA = updateMessageView();
		// Four-decimal rounding, e.g. 0.123456 becomes "0.1235".
		final float valueF = (float) (Math.round(valueA * 10000d) / 10000d);
		return formatFloat(valueF);
	}
	
	/**
	 * Get the edited value in {@link #getText()} in units of {@link #carbUnit}.
	 *
	 * @return The valid text or {@code null}.
	 */
	@Nullable
	public String getEditedValue() {
		final String outputS;
		final ExtendedEditText editText = getEditText();
		if (editText == null) {
			outputS = null;
		} else {
			@Nullable final Editable text = editText.getText();
			if (text == null) {
				outputS = null;
			} else {
				final float outputF = NumberParser.parseFloat(text.toString(), -1f);
				if (outputF < 0 || carbUnit == null || insulinUnit == null || conversionSource == null) {
					outputS = null;
				} else {
					// Reverse path: from insulinUnit back to insulin per carbs, then into
					// carbUnit. The result is stored unrounded. Null on invalid input leaves the
					// stored text as it was when the dialog closes.
					final double tmp = insulinUnit.toInsulinPerCarbs(outputF);
					final float factor = (float) carbUnit.fromCarbohydrateGrams(tmp, conversionSource);
					outputS = formatFloat(factor);
				}
			}
		}
		return outputS;
	}
	
	@Override
	public void onBindDialogView(@NonNull final View view) {
		super.onBindDialogView(view);
		
		final ExtendedEditText editText = getEditText();
		if (editText != null) {
			// The dialog edits the converted display value, not the stored text.
			editText.setText(getDisplayValue());
			if(insulinUnit != null) {
				editText.setSuffix(insulinUnit.getLabel(getContext()));
			}
		}
	}
	
	
	@Override
	public void onDialogClosed(final boolean positiveResult) {
		if (positiveResult) {
			final String editedValue = getEditedValue();
			
			// Persist only when the input is valid and no change listener vetoes it.
			if (editedValue != null && callChangeListener(editedValue)) {
				setText(editedValue);
			}
		}
	}
	
	
	@Override
	public void setTitle(final CharSequence title) {
		super.setTitle(title);
		setDialogTitle(title);
	}
	
	
	/**
	 * Sets the two units to work with.
	 *
	 * @param newInsulinUnit The new insulin factor unit.
	 * @param newCarbUnit    The new carbohydrates unit.
	 */
	public void setUnits(@NonNull final InsulinFactorUnit newInsulinUnit, @NonNull final CarbohydratesUnit newCarbUnit) {
		if (insulinUnit != newInsulinUnit || carbUnit != newCarbUnit) {
			final InsulinFactorUnit oldInsulinUnit = (insulinUnit == null) ? InsulinFactorUnit.INSULIN_PER_CARBS_UNIT : insulinUnit;
			final CarbohydratesUnit oldCarbUnit = (carbUnit == null) ? CarbohydratesUnit.BREAD_UNIT : carbUnit;
			
			final ExtendedEditText editText = getEditText();
			if (editText != null) {
				newCarbUnit.getWeightUnit(new DataProvider(getContext()).getPrimarySettings());
				
				final float oldValue = NumberParser.parseFloat(editText, 1f);
				
				final double newValue;
				{
					final double oldValueConverted;
					if (insulinUnit == null) {
						oldValueConverted = oldValue;
					} else {
						oldValueConverted = insulinUnit.convert(newInsulinUnit, oldValue);
					}
					newValue = oldValueConverted;
				}
				
				// Both units change only when an edit text exists; otherwise they keep their old
				// values and a later call repeats the switch.
				insulinUnit = newInsulinUnit;
				carbUnit = newCarbUnit;
				updateSuffix();
				
				// The stored text is written back unchanged. A unit switch only changes how it is
				// converted for display and summary.
				setText(getText());
				updateSummary();
			}
		}
	}
	
	/**
	 * Set the current state as summary.
	 */
	public void updateSummary(){
		setSummary(getSummary());
	}
	
	private void updateSuffix() {
		final ExtendedEditText editText = getEditText();
		if(editText != null && insulinUnit != null) {
			editText.setSuffix(insulinUnit.getLabel(getContext()));
		}
	}
	
	@Nullable
	@Override
	public CharSequence getSummary() {
		final CharSequence summary;
		
		final Context context = getContext();
		// No summary while the context or insulin unit is unavailable.
		if (context == null || insulinUnit == null) {
			summary = null;
		} else {
			final float averageFactor = (float) updateMessageView();
			final String label = insulinUnit.formatSummary(context, averageFactor);
			
			if (TextUtils.isEmpty(extraSummary)) {
				summary = label;
			} else {
				// The extra summary is appended directly, with no separating space.
				summary = label + extraSummary.toString();
			}
		}
		return summary;
	}
}
