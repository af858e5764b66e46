/*
 * Models an insulin factor as one of two reciprocal ratios, insulin per carbohydrate or
 * carbohydrate per insulin. convert picks a method by the target unit and calls it on the source
 * constant, which returns the value unchanged or its reciprocal. Labels and summaries are built at
 * call time from a DataProvider's carbohydrate unit and unit system, with the insulin side always
 * using InsulinUnit.INTERNATIONAL_UNIT. The methods without "With" create their own DataProvider;
 * the "With" variants reuse one the caller supplies.
 */
package com.bralatia.diabetescoach.diabetes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.ConvertibleUnit;
import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

import unnamed.DataProvider;
import unnamed.PluralForm;
import unnamed.UnitSystem;

/**
 * Unit enum defining the difference representations of insulin factor presentations: carbohydrates/insulin, and insulin/carbohydrates.
 */
public enum InsulinFactorUnit implements ConvertibleUnit<InsulinFactorUnit, InsulinFactorUnit> {
    INSULIN_PER_CARBS_UNIT,
    CARBS_PER_INSULIN_UNIT;

    /**
     * Both constants map to the same resource, so getLabelForForms returns identical text for
     * either.
     */
    @StringRes
    public int getLabelRes() {
        switch (this) {
            case CARBS_PER_INSULIN_UNIT:
                return R.string.none;
            case INSULIN_PER_CARBS_UNIT:
                return R.string.none;
            default:
                throw new IllegalStateException("Unexpected insulin factor unit " + this);
        }
    }

    @Override
    @NonNull
    public String getLabelForForms(@NonNull Context context, @Nullable EnumSet<PluralForm> forms) {
        return context.getString(getLabelRes());
    }

    @Override
    @NonNull
    public String getLabel(@NonNull Context context) {
        // A new DataProvider is created on each call, so the label follows the current
        // carbohydrate-unit setting.
        final DataProvider cache = new DataProvider(context);
        switch (this) {
            case CARBS_PER_INSULIN_UNIT:
                // The ratio is written numerator first, giving "<carbohydrate label>/<insulin
                // label>"; the other branch reverses the order.
                return cache.getCarbohydratesUnit().getLabel(context) + "/" + InsulinUnit.INTERNATIONAL_UNIT.getLabel(context);
            case INSULIN_PER_CARBS_UNIT:
                return InsulinUnit.INTERNATIONAL_UNIT.getLabel(context) + "/" + cache.getCarbohydratesUnit().getLabel(context);
            default:
                throw new IllegalStateException("Unexpected insulin factor unit " + this);
        }
    }

    @Override
    public boolean isPluralizable() {
        return false;
    }

    @Override
    public boolean isAbbreviated() {
        return this == INSULIN_PER_CARBS_UNIT;
    }

    @Override
    public boolean isSpaced() {
        return false;
    }

    @Override
    public double convert(@NonNull InsulinFactorUnit to, double value) {
        switch (to) {
            case CARBS_PER_INSULIN_UNIT:
                return toCarbsPerInsulin(value);
            case INSULIN_PER_CARBS_UNIT:
                return toInsulinPerCarbs(value);
            default:
                throw new IllegalStateException("Unexpected insulin factor unit " + this);
        }
    }

    public double toInsulinPerCarbs(double value) {
        switch (this) {
            case CARBS_PER_INSULIN_UNIT:
                // Double division means a value of 0 gives Infinity rather than an exception.
                return 1 / value;
            case INSULIN_PER_CARBS_UNIT:
                return value;
            default:
                throw new IllegalStateException("Unexpected insulin factor unit " + this);
        }
    }

    public double toCarbsPerInsulin(double value) {
        switch (this) {
            case CARBS_PER_INSULIN_UNIT:
                return value;
            case INSULIN_PER_CARBS_UNIT:
                return 1 / value;
            default:
                throw new IllegalStateException("Unexpected insulin factor unit " + this);
        }
    }

    @NonNull
    public String formatSummary(@NonNull Context context, float factor1) {
        return formatSummaryWith(context, new DataProvider(context), factor1);
    }

    @NonNull
    public String formatSummaryWith(@NonNull Context context, @NonNull DataProvider cache, float factor1) {
        final UnitSystem unitSystem = cache.getPrimarySettings();
        final CarbohydratesUnit carbohydratesUnit = cache.getCarbohydratesUnit();
        // For weight-based carbohydrates the unit system's small weight unit is named; otherwise
        // the carbohydrate unit's own label is used.
        final String entityName = (carbohydratesUnit == CarbohydratesUnit.WEIGHT) ? unitSystem.getSmallWeightUnit().getLabel(context) : carbohydratesUnit.getLabel(context);
        final ExtUnitFormat unitFormat = new ExtUnitFormat(context, cache);
        switch (this) {
            case INSULIN_PER_CARBS_UNIT:
                // The factor is formatted as an insulin amount, and entityName fills the "per"
                // part of the sentence.
                return context.getString(R.string.pref_summary_insulin_factor, unitFormat.formatInsulin(factor1), entityName);
            default:
                // This branch covers CARBS_PER_INSULIN_UNIT, where the factor is a carbohydrate
                // amount per one international unit. For weight, the amount is formatted in the
                // small weight unit and followed by the short carbohydrates string.
                String unitName = (carbohydratesUnit == CarbohydratesUnit.WEIGHT) ? (unitFormat.formatWeight(factor1, unitSystem.getSmallWeightUnit()) + " " + context.getString(R.string.carbohydrates_short)) : unitFormat.formatDoubleWide(factor1, carbohydratesUnit);
                return context.getString(R.string.pref_summary_insulin_factor_us, unitName, InsulinUnit.INTERNATIONAL_UNIT.getLabel(context));
        }
    }

    @NonNull
    public String formatAverageSummary(@NonNull Context context, float factor1) {
        return formatAverageSummaryWith(context, new DataProvider(context), factor1);
    }

    @NonNull
    public String formatAverageSummaryWith(@NonNull Context context, @NonNull DataProvider cache, float factor1) {
        // The localized "average" text and a colon are prepended to the regular summary built from
        // the same DataProvider.
        return context.getString(R.string.average) + ": " + formatSummaryWith(context, cache, factor1);
    }
}
