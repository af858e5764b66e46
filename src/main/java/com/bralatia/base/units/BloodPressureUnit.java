/*
 * Describes blood pressure in its single unit, millimeters of mercury, for display through Android
 * string resources; it offers labels only and no conversion.
 */
package com.bralatia.base.units;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.EnumSet;

import unnamed.ResourceIds;
import unnamed.LocalizedUnit;
import unnamed.PluralForm;

public enum BloodPressureUnit implements LocalizedUnit<BloodPressureUnit, BloodPressureUnit> {
    MILLIMETER_HG;

    @StringRes
    public int getNameResId() {
        switch (this) {
            case MILLIMETER_HG:
                return ResourceIds.unit_millimeterHg;
            default:
                throw new IllegalStateException("Unexpected BloodPressureUnit " + this);
        }
    }

    /**
     * The name and the symbol resolve to the same string resource, so getLabel and
     * getLabelForForms return identical text.
     */
    @StringRes
    public int getSymbolResId() {
        switch (this) {
            case MILLIMETER_HG:
                return ResourceIds.unit_millimeterHg;
            default:
                throw new IllegalStateException("Unexpected BloodPressureUnit " + this);
        }
    }

    @Override
    public boolean isPluralizable() {
        return false;
    }

    /**
     * MILLIMETER_HG is the only constant, so this always returns true.
     */
    @Override
    public boolean isAbbreviated() {
        return this == MILLIMETER_HG;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(getSymbolResId());
    }

    @Override
    public boolean isSpaced() {
        return false;
    }

    /**
     * The requested plural forms, null included, are ignored because the unit is never
     * pluralizable.
     */
    @Override
    public String getLabelForForms(Context context, @Nullable EnumSet<PluralForm> forms) {
        return context.getString(getNameResId());
    }
}
