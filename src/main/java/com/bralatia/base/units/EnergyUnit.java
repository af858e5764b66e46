/*
 * Converts energy amounts between kilocalories and kilojoules and supplies their name and
 * abbreviation strings. convert picks the target from its first argument and calls toKilocalories
 * or toKilojoules on the receiver, which does the scaling.
 */
package com.bralatia.base.units;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.EnumSet;

import unnamed.PluralForm;
import unnamed.ResourceIds;

/**
 * Enumerates units of measurement for energy.
 */
public enum EnergyUnit implements ConvertibleUnit<EnergyUnit, EnergyUnit> {
    KILO_CALORIES,
    KILO_JOULE,
    ;

    @StringRes
    public int getNameResId() {
        switch(this) {
            case KILO_CALORIES:
                return ResourceIds.unit_name_kilocalories;
            case KILO_JOULE:
                return ResourceIds.unit_name_kilojoules;
            default:
                throw new IllegalStateException("Unexpected EnergyUnit " + this);
        }
    }

    @StringRes
    public int getAbbreviationResId() {
        switch(this) {
            case KILO_CALORIES:
                return ResourceIds.unit_kilocalories;
            case KILO_JOULE:
                return ResourceIds.unit_kilojoules;
            default:
                throw new IllegalStateException("Unexpected EnergyUnit " + this);
        }
    }

    @Override
    public String getLabelForForms(Context context, @Nullable EnumSet<PluralForm> forms) {
        return context.getString(getNameResId());
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(getAbbreviationResId());
    }

    @Override
    public boolean isPluralizable() {
        return false;
    }

    @Override
    public boolean isAbbreviated() {
        // Only the kilocalorie label is treated as an abbreviation.
        return this == KILO_CALORIES;
    }

    @Override
    public boolean isSpaced() {
        return false;
    }

    @Override
    public double convert(EnergyUnit other, double otherAmount) {
        switch(other) {
            case KILO_CALORIES:
                return toKilocalories(otherAmount);
            case KILO_JOULE:
                return toKilojoules(otherAmount);
            default:
                throw new IllegalStateException("Unexpected EnergyUnit " + this);
        }
    }

    public double toKilocalories(double amount) {
        switch(this) {
            case KILO_CALORIES:
                return amount;
            case KILO_JOULE:
                // For example, 1000 kJ gives 239 kcal.
                return 0.239 * amount;
            default:
                throw new IllegalStateException("Unexpected EnergyUnit " + this);
        }
    }

    public double toKilojoules(double amount) {
        switch(this) {
            case KILO_CALORIES:
                // The factor equals 1 / 0.239, so 100 kcal gives about 418.41 kJ and
                // toKilocalories turns that back into 100.
                return amount * 4.1841004184100418410041841004184;
            case KILO_JOULE:
                return amount;
            default:
                throw new IllegalStateException("Unexpected EnergyUnit " + this);
        }
    }
}
