/*
 * Gives the two frequency units their display strings and the factor of 60 between them. Each
 * label lookup switches on the constant to pick a string resource id. The Context turns that id
 * into text.
 */
package com.bralatia.base.units;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.EnumSet;

import unnamed.PluralForm;
import unnamed.ResourceIds;

/**
 * Enumerates units of measurement for frequency.
 */
public enum FrequencyUnit implements ConvertibleUnit<FrequencyUnit, FrequencyUnit> {
    HERTZ,
    BEATS_PER_MINUTE;

    @StringRes
    public int getNameResId() {
        // Both switches cover every constant, so their default branches run only if a constant is
        // added and not mapped here.
        switch(this) {
            case HERTZ:
                return ResourceIds.unit_name_hertz;
            case BEATS_PER_MINUTE:
                return ResourceIds.unit_name_beatsPerMinute;
            default:
                throw new IllegalStateException("Unexpected FrequencyUnit " + this);
        }
    }

    @StringRes
    public int getAbbreviationResId() {
        switch(this) {
            case HERTZ:
                return ResourceIds.unit_hertz;
            case BEATS_PER_MINUTE:
                return ResourceIds.unit_beatsPerMinute;
            default:
                throw new IllegalStateException("Unexpected FrequencyUnit " + this);
        }
    }

    @Override
    public String getLabelForForms(Context context, @Nullable EnumSet<PluralForm> forms) {
        // The requested plural forms are ignored; the full unit name is returned whatever forms
        // are passed, including null.
        return context.getString(getNameResId());
    }

    @Override
    public String getLabel(Context context) {
        // The short label comes from the abbreviation resource.
        return context.getString(getAbbreviationResId());
    }

    @Override
    public boolean isPluralizable() {
        return false;
    }

    @Override
    public boolean isAbbreviated() {
        // Only HERTZ reports an abbreviated label; BEATS_PER_MINUTE reports false.
        return this == HERTZ;
    }

    @Override
    public boolean isSpaced() {
        return false;
    }

    @Override
    public double convert(FrequencyUnit other, double otherAmount) {
        // Converting a unit to itself returns the amount unchanged, whatever its value.
        if (this == other) {
            return otherAmount;
        }
        // Only the two cross pairs are scaled, by a factor of 60 in opposite directions.
        if (this == HERTZ && other == BEATS_PER_MINUTE) {
            return otherAmount * 60.0;
        }
        if (this == BEATS_PER_MINUTE && other == HERTZ) {
            return otherAmount / 60.0;
        }
        // With two constants every pair is matched above, so this throw runs only if more
        // constants are added.
        throw new IllegalStateException("Unexpected FrequencyUnit " + other);
    }

}
