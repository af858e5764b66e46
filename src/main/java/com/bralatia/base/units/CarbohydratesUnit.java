/*
 * Describes carbohydrate amounts either as counted units or as a weight, and converts between them
 * and carbohydrate grams. The five counted constants use fixed grams-per-unit factors. WEIGHT has
 * no factor of its own and follows the small weight unit of a UnitSystem: callers pass that
 * UnitSystem in for conversion, while the label methods read it from the nutrient settings.
 * Display text comes from string resources, with full names and abbreviations kept in separate
 * lookups.
 */
package com.bralatia.base.units;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.EnumSet;

import unnamed.LocalizedUnit;
import unnamed.PluralForm;
import unnamed.ResourceIds;
import unnamed.Settings2;
import unnamed.UnitSystem;

/**
 * Enumerates units of bulk carbohydrate measurement.
 */
public enum CarbohydratesUnit implements LocalizedUnit<CarbohydratesUnit, CarbohydratesUnit> {
    /**
     * In declaration order, the counted constants stand for 10, 12, 25, 10 and 15 carbohydrate
     * grams per unit in the conversion methods.
     */
    CARBOHYDRATE_UNIT,
    BREAD_UNIT,

    MEALY_EQUIVALENTS,
    MILK_EQUIVALENTS,
    FRUIT_EQUIVALENTS,

    /**
     * The amount's actual unit, such as grams or another small weight unit, depends on the unit
     * system supplied at conversion time.
     */
    WEIGHT,
    ;

    /**
     * Full unit names, used only by getLabelForForms; the WEIGHT entry is never reached from
     * there, because that method takes WEIGHT's label from the weight unit.
     */
    @StringRes
    private int getNameResId() {
        switch(this) {
            case CARBOHYDRATE_UNIT:
                return ResourceIds.unit_name_carbohydrate_unit;
            case BREAD_UNIT:
                return ResourceIds.unit_name_bread_unit;
            case MEALY_EQUIVALENTS:
                return ResourceIds.unit_name_equivalent_mealy;
            case MILK_EQUIVALENTS:
                return ResourceIds.unit_name_equivalent_milk;
            case FRUIT_EQUIVALENTS:
                return ResourceIds.unit_name_equivalent_fruit;
            case WEIGHT:
                return ResourceIds.unit_name_grams;
            default:
                throw new IllegalStateException("Unexpected CarbohydratesUnit " + this);
        }
    }

    @StringRes
    private int getAbbreviationResId() {
        // There is no WEIGHT case, so calling this for WEIGHT throws; getLabel avoids that by
        // handling WEIGHT before it gets here.
        switch(this) {
            case CARBOHYDRATE_UNIT:
                return ResourceIds.unit_carbohydrate_unit;
            case BREAD_UNIT:
                return ResourceIds.unit_bread_unit;
            case MEALY_EQUIVALENTS:
                return ResourceIds.unit_equivalent_mealy;
            case MILK_EQUIVALENTS:
                return ResourceIds.unit_equivalent_milk;
            case FRUIT_EQUIVALENTS:
                return ResourceIds.unit_equivalent_fruit;
            default:
                throw new IllegalStateException("Unexpected CarbohydratesUnit " + this);
        }
    }

    @Override
    public String getLabelForForms(Context context, @Nullable EnumSet<PluralForm> forms) {
        // Only WEIGHT passes the plural forms on; the counted names ignore them, matching
        // isPluralizable returning false.
        return (this == WEIGHT)
                ? Settings2.getInstance(context).getNutrientUnitSystem().getSmallWeightUnit().getLabelForForms(context, forms)
                : context.getString(getNameResId());
    }

    @Override
    public String getLabel(Context context) {
        return (this == WEIGHT)
        ? Settings2.getInstance(context).getNutrientUnitSystem().getSmallWeightUnit().getLabel(context)
                : context.getString(getAbbreviationResId());
    }

    public String getDisplayName(Context context) {
        String string = getLabel(context);
        // For WEIGHT the plain weight abbreviation would not say what is weighed, so the short
        // carbohydrates word is appended after a space; other units return their abbreviation
        // unchanged.
        return (this == WEIGHT) ? string + ' ' + context.getString(ResourceIds.carbohydrates_short) : string;
    }

    @Override
    public boolean isPluralizable() {
        return false;
    }

    @Override
    public boolean isAbbreviated() {
        return this == BREAD_UNIT;
    }

    @Override
    public boolean isSpaced() {
        return false;
    }

    /**
     * Multiplies by the unit's gram factor, for example 2 bread units give 2 * 12 = 24 g; WEIGHT
     * converts from the system's small weight unit instead.
     */
    public double toCarbohydrateGrams(double amount, UnitSystem units) {
        switch(this) {
            case CARBOHYDRATE_UNIT:
                return amount * 10;
            case BREAD_UNIT:
                return amount * 12;
            case MEALY_EQUIVALENTS:
                return amount * 25;
            case MILK_EQUIVALENTS:
                return amount * 10;
            case FRUIT_EQUIVALENTS:
                return amount * 15;
            case WEIGHT:
                return units.getSmallWeightUnit().toGrams(amount);
            default:
                throw new IllegalStateException("Unexpected CarbohydratesUnit " + this);
        }
    }

    /**
     * Inverse of toCarbohydrateGrams: 36 g gives 36 / 12 = 3 bread units; the divisors are nonzero
     * constants, so zero grams simply yields 0.
     */
    public double fromCarbohydrateGrams(double grams, UnitSystem units) {
        switch(this) {
            case CARBOHYDRATE_UNIT:
                return grams / 10;
            case BREAD_UNIT:
                return grams / 12;
            case MEALY_EQUIVALENTS:
                return grams / 25;
            case MILK_EQUIVALENTS:
                return grams / 10;
            case FRUIT_EQUIVALENTS:
                return grams / 15;
            case WEIGHT:
                // WEIGHT has no fixed factor, so grams are converted through WeightUnit.GRAM and
                // the system's small weight unit.
                return WeightUnit.GRAM.convert(units.getSmallWeightUnit(), grams);
            default:
                throw new IllegalStateException("Unexpected CarbohydratesUnit " + this);
        }
    }

    @Nullable
    public WeightUnit getWeightUnit(UnitSystem unitSystem) {
        // Only WEIGHT has a weight unit; callers get null for every counted unit.
        return (this == WEIGHT) ? unitSystem.getSmallWeightUnit() : null;
    }

    public CharSequence getExampleText(Resources res) {
        // Each unit maps to its own explanatory "one unit in" string, with WEIGHT using the
        // single-gram text.
        switch(this) {
            case MEALY_EQUIVALENTS:
                return res.getString(ResourceIds.one_equivalent_mealy_in);
            case MILK_EQUIVALENTS:
                return res.getString(ResourceIds.one_equivalent_milk_in);
            case FRUIT_EQUIVALENTS:
                return res.getString(ResourceIds.one_equivalent_fruit_in);
            case CARBOHYDRATE_UNIT:
                return res.getString(ResourceIds.one_carbohydrate_unit_in);
            case BREAD_UNIT:
                return res.getString(ResourceIds.one_bread_unit_in);
            case WEIGHT:
                return res.getString(ResourceIds.one_carbohydrate_gram_in);
            default:
                throw new IllegalStateException("Unexpected CarbohydratesUnit " + this);
        }
    }
}
