/*
 * Defines the two blood-alcohol units, thousandths and percent, converts values between them and
 * supplies their display strings from Android string resources. A caller holding a value in one
 * unit calls convert on that unit and passes the target unit. convert picks toPercent or
 * toThousandths by the target, and those switch on the source unit, so the factor is ten either
 * way. Labels come in two forms: getLabel gives the short symbol, and getLabelForForms gives the
 * full name.
 */
package com.bralatia.base.units;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.EnumSet;

import unnamed.ResourceIds;
import unnamed.PluralForm;

public enum AlcoholLevelUnit implements ConvertibleUnit<AlcoholLevelUnit, AlcoholLevelUnit> {
    THOUSANDTH,
    PERCENT;

    @StringRes
    public int getNameResId() {
        switch (this) {
            case PERCENT:
                return ResourceIds.unit_name_percent;
            case THOUSANDTH:
                return ResourceIds.unit_name_thousandth;
            default:
                throw new IllegalStateException("Unexpected AlcoholLevelUnit " + this);
        }
    }

    @StringRes
    public int getSymbolResId() {
        switch (this) {
            case PERCENT:
                return ResourceIds.unit_percent;
            case THOUSANDTH:
                return ResourceIds.unit_thousandth;
            default:
                throw new IllegalStateException("Unexpected AlcoholLevelUnit " + this);
        }
    }

    @Override
    public boolean isPluralizable() {
        return false;
    }

    @Override
    public boolean isAbbreviated() {
        return this == PERCENT;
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
     * Plural forms are ignored because this unit is never pluralizable, so the full name comes
     * back even for a null set.
     */
    @Override
    public String getLabelForForms(Context context, @Nullable EnumSet<PluralForm> forms) {
        return context.getString(getNameResId());
    }

    /**
     * The receiver is the source unit and the argument is the target: THOUSANDTH.convert(PERCENT,
     * 5.0) calls THOUSANDTH.toPercent(5.0), which gives 0.5.
     */
    @Override
    public double convert(AlcoholLevelUnit unit, double value) {
        switch (unit) {
            case PERCENT:
                return toPercent(value);
            case THOUSANDTH:
                return toThousandths(value);
            default:
                throw new IllegalStateException("Unexpected AlcoholLevelUnit " + this);
        }
    }

    public double toPercent(double value) {
        switch (this) {
            case PERCENT:
                return value;
            case THOUSANDTH:
                return value / 10.0;
            default:
                throw new IllegalStateException("Unexpected AlcoholLevelUnit " + this);
        }
    }

    /**
     * Percent values scale up by ten, so 0.8 percent becomes 8.0 thousandths.
     */
    public double toThousandths(double value) {
        switch (this) {
            case PERCENT:
                return value * 10.0;
            case THOUSANDTH:
                return value;
            default:
                throw new IllegalStateException("Unexpected AlcoholLevelUnit " + this);
        }
    }
}
