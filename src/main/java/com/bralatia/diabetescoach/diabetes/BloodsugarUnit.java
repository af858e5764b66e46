/*
 * Models the three blood sugar units, maps each to a label resource, and converts values between
 * them using mg/dL as the common base. convert uses UnitConverter to turn a value into mg/dL, then
 * into the target unit. roundedValue takes an mg/dL value, converts it into this unit and rounds
 * it to that unit's step. Each switch throws IllegalStateException for any constant it does not
 * list.
 */
package com.bralatia.diabetescoach.diabetes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.bralatia.base.units.ConvertibleUnit;
import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

import unnamed.PluralForm;
import unnamed.UnitConverter;

/**
 * Units for bloodsugar
 */
@SuppressWarnings({"Convert2Diamond","JavaDoc"})
public enum BloodsugarUnit implements ConvertibleUnit<BloodsugarUnit,BloodsugarUnit> {
    MILLI_GRAM_PER_DECILITER,
    MILLI_MOL_PER_LITER,
    GRAM_PER_LITER;

    @StringRes
    public int labelRes() {
        switch (this) {
            case MILLI_GRAM_PER_DECILITER:
                return R.string.unit_milligramPerDeciliter;
            case MILLI_MOL_PER_LITER:
                return R.string.unit_millimolPerLiter;
            case GRAM_PER_LITER:
                return R.string.unit_gramPerLiter;
            default:
                throw new IllegalStateException("Unexpected bloodsugar unit " + this);
        }
    }

    @StringRes
    public int formLabelRes() {
        switch (this) {
            case MILLI_GRAM_PER_DECILITER:
                return R.string.unit_milligramPerDeciliter;
            case MILLI_MOL_PER_LITER:
                return R.string.unit_millimolPerLiter;
            case GRAM_PER_LITER:
                return R.string.unit_gramPerLiter;
            default:
                throw new IllegalStateException("Unexpected bloodsugar unit " + this);
        }
    }

    // Ignores the plural forms argument: these units are not pluralizable, so one label serves
    // every form.
    @Override
    public @NonNull String getLabelForForms(@NonNull Context context, @Nullable EnumSet<PluralForm> of) {
        return context.getString(formLabelRes());
    }

    @Override
    public @NonNull String getLabel(@NonNull Context context) {
        return context.getString(labelRes());
    }

    @Override
    public boolean isPluralizable() {
        return false;
    }

    // Only mg/dL reports itself as abbreviated; the other two units return false.
    @Override
    public boolean isAbbreviated() {
        return this == MILLI_GRAM_PER_DECILITER;
    }

    @Override
    public boolean isSpaced() {
        return false;
    }

    @Override
    public double convert(@NonNull BloodsugarUnit toUnit, double forScaleValue) {
        // Every conversion goes through mg/dL, so even converting to the same unit takes a round
        // trip through the converter.
        return UnitConverter.convertFromMgDl(UnitConverter.convertToMgDl(forScaleValue, this), toUnit);
    }

    // The argument is treated as mg/dL, and the returned value is in this unit.
    public double roundedValue(double value) {
        final double valueInPreferredUnit = UnitConverter.convertFromMgDl(value, this);
        switch (this) {
            case MILLI_GRAM_PER_DECILITER:
                // Rounds to the nearest multiple of 5, e.g. 123 gives 123/5 = 24.6, rounded to 25,
                // times 5 = 125.
                return 5 * Math.round(valueInPreferredUnit / 5d);
            case MILLI_MOL_PER_LITER:
                // Rounds to one decimal place, e.g. 6.66 gives 66.6, rounded to 67, divided by 10
                // = 6.7.
                return Math.round(valueInPreferredUnit * 10) / 10d;
            case GRAM_PER_LITER:
                return Math.round(valueInPreferredUnit * 10) / 10d;
            default:
                throw new IllegalStateException("Unexpected bloodsugar unit " + this);
        }
    }
}
