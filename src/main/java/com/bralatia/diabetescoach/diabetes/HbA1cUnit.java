/*
 * Maps the two HbA1c units to Android string resources and reports their formatting flags through
 * LocalizedUnit. getLabel returns the short unit string, while getLabelForForms returns the full
 * unit name and ignores the requested forms, since neither unit is pluralizable.
 */
package com.bralatia.diabetescoach.diabetes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

import unnamed.LocalizedUnit;
import unnamed.PluralForm;

public enum HbA1cUnit implements LocalizedUnit<HbA1cUnit, HbA1cUnit> {

    PERCENT,
    MILLI_MOL_PER_MOL_HEMOGLOBIN;

    @StringRes
    public int getUnitRes() {
        // The default branch is reached only if a constant is added without its own case here.
        switch (this) {
            case PERCENT:
                return R.string.unit_percent;
            case MILLI_MOL_PER_MOL_HEMOGLOBIN:
                return R.string.unit_millimolPerMolHemoglobin;
            default:
                throw new IllegalStateException("Unexpected bloodsugar unit " + this);
        }
    }

    @StringRes
    public int getUnitNameRes() {
        switch (this) {
            case PERCENT:
                return R.string.unit_name_percent;
            case MILLI_MOL_PER_MOL_HEMOGLOBIN:
                return R.string.unit_name_millimolPerMolHemoglobin;
            default:
                throw new IllegalStateException("Unexpected bloodsugar unit " + this);
        }
    }

    @Override
    @NonNull
    public String getLabelForForms(@NonNull Context context, @Nullable EnumSet<PluralForm> forms) {
        // The forms argument is unused, so every form gets the same name string.
        return context.getString(getUnitNameRes());
    }

    @Override
    @NonNull
    public String getLabel(@NonNull Context context) {
        return context.getString(getUnitRes());
    }

    @Override
    public boolean isPluralizable() {
        return false;
    }

    @Override
    public boolean isAbbreviated() {
        // Only PERCENT is treated as an abbreviation; the mmol/mol unit is not.
        return this == PERCENT;
    }

    @Override
    public boolean isSpaced() {
        return false;
    }
}
