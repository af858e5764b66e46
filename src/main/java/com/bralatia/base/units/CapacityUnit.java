/*
 * Lists volume units in three groups (metric, US customary and imperial) and gives each one its
 * group, its sibling units, display labels from Android string resources, and conversions to other
 * units. Grouping rests on declaration order, because the static sets are EnumSet ranges, and the
 * three group switches map each constant onto the matching set. Private lookups turn a constant
 * into a string resource id, and getLabel and getLabelForForms resolve that id through a Context.
 * convert either goes through milliliters or dispatches on the target to a fromX method, which
 * switches on the source and scales by a factor from the source's UnitSystem.
 */
package com.bralatia.base.units;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.EnumSet;
import java.util.List;

import unnamed.PluralForm;
import unnamed.ResourceIds;
import unnamed.UnitChain;
import unnamed.UnitSystem;
import unnamed.MeasureKind;

/**
 * Each unit acts as its own unit type for UnitSystemUnit. AUTOMATIC is in none of the group sets
 * and has no case in any switch below, so every switching method throws IllegalStateException when
 * called on it or given it as a target.
 */
public enum CapacityUnit implements UnitSystemUnit<CapacityUnit, CapacityUnit> {
    /**
     * Sits outside the LITER..MINIM_IMPERIAL ranges. Moving it between other constants would place
     * it inside a range and change group membership.
     */
    AUTOMATIC,
    LITER,
    MILLILITER,
    GALLON,
    QUART,
    PINT,
    CUP,
    GILL,
    FLUID_OUNCE,
    FLUID_DRAM,
    MINIM,
    GALLON_IMPERIAL,
    QUART_IMPERIAL,
    PINT_IMPERIAL,
    CUP_IMPERIAL,
    GILL_IMPERIAL,
    FLUID_OUNCE_IMPERIAL,
    FLUID_DRAM_IMPERIAL,
    MINIM_IMPERIAL;

    /**
     * These are the units isAbbreviated reports as true: one metric unit and one fluid ounce from
     * each customary system.
     */
    public static final EnumSet<CapacityUnit> commonUnits = EnumSet.of(MILLILITER, FLUID_OUNCE, FLUID_OUNCE_IMPERIAL);

    /**
     * EnumSet.range covers the declaration order from LITER to MILLILITER inclusive. Inserting a
     * constant between them, or reordering them, changes this set and every method that reads it.
     */
    public static final EnumSet<CapacityUnit> siUnits = EnumSet.range(LITER, MILLILITER);
    /**
     * List form of the metric group, built once at class load and returned by getUnits for LITER
     * and MILLILITER.
     */
    public static final List<CapacityUnit> siUnitList = UnitChain.toList(siUnits);

    /**
     * Spans GALLON through MINIM in declaration order, so it holds the eight US constants and none
     * of the imperial ones that follow.
     */
    public static final EnumSet<CapacityUnit> usUnits = EnumSet.range(GALLON, MINIM);
    public static final List<CapacityUnit> usUnitList = UnitChain.toList(usUnits);

    /**
     * Spans the eight imperial constants. convert tests membership here to decide whether a
     * conversion must go through milliliters.
     */
    public static final EnumSet<CapacityUnit> imperialUnits = EnumSet.range(GALLON_IMPERIAL, MINIM_IMPERIAL);
    public static final List<CapacityUnit> imperialUnitList = UnitChain.toList(imperialUnits);

    @Override
    public UnitSystem getBaseSystem() {
        // The cases list exactly the members of siUnits, usUnits and imperialUnits, and they must
        // be kept in step with those ranges when a constant is added.
        final UnitSystem baseSystem;
        switch (this) {
            case LITER:
            case MILLILITER:
                baseSystem = UnitSystem.SI;
                break;
            case GALLON:
            case QUART:
            case PINT:
            case CUP:
            case GILL:
            case FLUID_OUNCE:
            case FLUID_DRAM:
            case MINIM:
                baseSystem = UnitSystem.US;
                break;
            case GALLON_IMPERIAL:
            case QUART_IMPERIAL:
            case PINT_IMPERIAL:
            case CUP_IMPERIAL:
            case GILL_IMPERIAL:
            case FLUID_OUNCE_IMPERIAL:
            case FLUID_DRAM_IMPERIAL:
            case MINIM_IMPERIAL:
                baseSystem = UnitSystem.IMPERIAL;
                break;
            // Only AUTOMATIC reaches this branch, so asking AUTOMATIC for its system throws rather
            // than returning null.
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return baseSystem;
    }

    @Override
    public List<CapacityUnit> getUnits() {
        // Returns the shared static list, not a copy, so all units in one group get the same list
        // instance.
        final List<CapacityUnit> list;
        switch (this) {
            case LITER:
            case MILLILITER:
                list = siUnitList;
                break;
            case GALLON:
            case QUART:
            case PINT:
            case CUP:
            case GILL:
            case FLUID_OUNCE:
            case FLUID_DRAM:
            case MINIM:
                list = usUnitList;
                break;
            case GALLON_IMPERIAL:
            case QUART_IMPERIAL:
            case PINT_IMPERIAL:
            case CUP_IMPERIAL:
            case GILL_IMPERIAL:
            case FLUID_OUNCE_IMPERIAL:
            case FLUID_DRAM_IMPERIAL:
            case MINIM_IMPERIAL:
                list = imperialUnitList;
                break;
            default:
                // Only AUTOMATIC gets here, so callers must resolve AUTOMATIC to a concrete unit
                // before asking for its siblings.
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return list;
    }

    @Override
    public EnumSet<CapacityUnit> getUnitEnumSet() {
        // Returns the shared static set itself, so a caller that changes it would change the group
        // for every unit.
        final EnumSet<CapacityUnit> unitSet;
        switch (this) {
            case LITER:
            case MILLILITER:
                unitSet = siUnits;
                break;
            case GALLON:
            case QUART:
            case PINT:
            case CUP:
            case GILL:
            case FLUID_OUNCE:
            case FLUID_DRAM:
            case MINIM:
                unitSet = usUnits;
                break;
            case GALLON_IMPERIAL:
            case QUART_IMPERIAL:
            case PINT_IMPERIAL:
            case CUP_IMPERIAL:
            case GILL_IMPERIAL:
            case FLUID_OUNCE_IMPERIAL:
            case FLUID_DRAM_IMPERIAL:
            case MINIM_IMPERIAL:
                unitSet = imperialUnits;
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return unitSet;
    }

    @Override
    public MeasureKind getCategory() {
        // The result is constant, so AUTOMATIC also reports CAPACITY even though it has no group.
        return MeasureKind.CAPACITY;
    }

    @Override
    public boolean isPluralizable() {
        // Only AUTOMATIC is pluralizable; every concrete unit returns false.
        return this == AUTOMATIC;
    }

    @Override
    public boolean isAbbreviated() {
        // True for MILLILITER, FLUID_OUNCE and FLUID_OUNCE_IMPERIAL and false for all others,
        // AUTOMATIC included.
        return commonUnits.contains(this);
    }

    @Override
    public boolean isSpaced() {
        // False only for LITER and MILLILITER. Every other unit returns true, including AUTOMATIC,
        // which is not in siUnits.
        return !siUnits.contains(this);
    }

    /**
     * Gives the general name resource. getLabelForForms uses it when no sentence form is
     * requested.
     */
    @StringRes
    private int getUnitNameResId() {
        final int resId;
        switch (this) {
            case LITER:
                resId = ResourceIds.unit_name_liters;
                break;
            case MILLILITER:
                resId = ResourceIds.unit_name_milliliters;
                break;
            // A US unit and its imperial counterpart share one resource, so both show the same
            // name and the label alone does not tell the systems apart.
            case GALLON:
            case GALLON_IMPERIAL:
                resId = ResourceIds.unit_name_gallon;
                break;
            case QUART:
            case QUART_IMPERIAL:
                resId = ResourceIds.unit_name_quart;
                break;
            case PINT:
            case PINT_IMPERIAL:
                resId = ResourceIds.unit_name_pint;
                break;
            case CUP:
            case CUP_IMPERIAL:
                resId = ResourceIds.unit_name_cup;
                break;
            case GILL:
            case GILL_IMPERIAL:
                resId = ResourceIds.unit_name_gill;
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                resId = ResourceIds.unit_name_fluid_ounce;
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                resId = ResourceIds.unit_name_fluid_dram;
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                resId = ResourceIds.unit_name_minim;
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return resId;
    }

    /**
     * Gives the singular in-sentence name. Its case grouping matches getUnitNameResId, with US and
     * imperial pairs sharing a resource.
     */
    @StringRes
    private int getSingularUnitNameResId() {
        final int resId;
        switch (this) {
            case LITER:
                resId = ResourceIds.unit_name_liters_singular_within_sentence;
                break;
            case MILLILITER:
                resId = ResourceIds.unit_name_milliliters_singular_within_sentence;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                resId = ResourceIds.unit_name_gallon_singular_within_sentence;
                break;
            case QUART:
            case QUART_IMPERIAL:
                resId = ResourceIds.unit_name_quart_singular_within_sentence;
                break;
            case PINT:
            case PINT_IMPERIAL:
                resId = ResourceIds.unit_name_pint_singular_within_sentence;
                break;
            case CUP:
            case CUP_IMPERIAL:
                resId = ResourceIds.unit_name_cup_singular_within_sentence;
                break;
            case GILL:
            case GILL_IMPERIAL:
                resId = ResourceIds.unit_name_gill_singular_within_sentence;
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                resId = ResourceIds.unit_name_fluid_ounce_singular_within_sentence;
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                resId = ResourceIds.unit_name_fluid_dram_singular_within_sentence;
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                resId = ResourceIds.unit_name_minim_singular_within_sentence;
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return resId;
    }

    /**
     * Gives the plural in-sentence name, with the same pairing as the singular lookup.
     */
    @StringRes
    private int getPluralUnitNameResId() {
        final int resId;
        switch (this) {
            case LITER:
                resId = ResourceIds.unit_name_liters_plural_within_sentence;
                break;
            case MILLILITER:
                resId = ResourceIds.unit_name_milliliters_plural_within_sentence;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                resId = ResourceIds.unit_name_gallon_plural_within_sentence;
                break;
            case QUART:
            case QUART_IMPERIAL:
                resId = ResourceIds.unit_name_quart_plural_within_sentence;
                break;
            case PINT:
            case PINT_IMPERIAL:
                resId = ResourceIds.unit_name_pint_plural_within_sentence;
                break;
            case CUP:
            case CUP_IMPERIAL:
                resId = ResourceIds.unit_name_cup_plural_within_sentence;
                break;
            case GILL:
            case GILL_IMPERIAL:
                resId = ResourceIds.unit_name_gill_plural_within_sentence;
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                resId = ResourceIds.unit_name_fluid_ounce_plural_within_sentence;
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                resId = ResourceIds.unit_name_fluid_dram_plural_within_sentence;
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                resId = ResourceIds.unit_name_minim_plural_within_sentence;
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return resId;
    }

    /**
     * Gives the short symbol that getLabel shows, again shared between US and imperial pairs.
     */
    @StringRes
    private int getUnitSymbolResId() {
        final int resId;
        switch (this) {
            case LITER:
                resId = ResourceIds.unit_liter;
                break;
            case MILLILITER:
                resId = ResourceIds.unit_milliliter;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                resId = ResourceIds.unit_gallon;
                break;
            case QUART:
            case QUART_IMPERIAL:
                resId = ResourceIds.unit_quart;
                break;
            case PINT:
            case PINT_IMPERIAL:
                resId = ResourceIds.unit_pint;
                break;
            case CUP:
            case CUP_IMPERIAL:
                resId = ResourceIds.unit_cup;
                break;
            case GILL:
            case GILL_IMPERIAL:
                resId = ResourceIds.unit_gill;
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                resId = ResourceIds.unit_fluid_ounce;
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                resId = ResourceIds.unit_fluid_dram;
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                resId = ResourceIds.unit_minim;
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return resId;
    }

    @Override
    public String getLabelForForms(Context context, @Nullable EnumSet<PluralForm> forms) {
        // A null set skips both checks and falls through to the general name, the same as an empty
        // set.
        if (forms != null) {
            // Plural is checked first, so a set holding both PLURAL_WITHIN_SENTENCE and
            // SINGULAR_WITHIN_SENTENCE gets the plural name.
            if (forms.contains(PluralForm.PLURAL_WITHIN_SENTENCE)) {
                return context.getString(getPluralUnitNameResId());
            } else if (forms.contains(PluralForm.SINGULAR_WITHIN_SENTENCE)) {
                return context.getString(getSingularUnitNameResId());
            }
        }

        // Reached when forms is null, empty, or holds neither sentence form. AUTOMATIC throws
        // inside the resource lookup before getString runs.
        return context.getString(getUnitNameResId());
    }

    @Override
    public String getLabel(Context context) {
        // Uses the symbol resource, not the name resource, so the text matches getLabelForForms
        // only if both resources hold the same string.
        return context.getString(getUnitSymbolResId());
    }

    // Converts a value given in this unit into the target unit.
    @Override
    public double convert(CapacityUnit to, double value) {
        // The milliliter route is taken when either side is imperial and the two sides belong to
        // different systems. For example, 2 GALLON_IMPERIAL to LITER gives 2 × the imperial
        // milliliters per gallon ÷ 1000. Two imperial units share a system and skip this route.
        // getBaseSystem is called only if one side is imperial, so AUTOMATIC paired with an
        // imperial unit throws here.
        if ((imperialUnits.contains(to) || imperialUnits.contains(this))
                && getBaseSystem() != to.getBaseSystem()) {
            // Dividing by the target's milliliters for 1.0 turns a milliliter amount into target
            // units. The result depends on the divisor, so a target whose toMilliliters returns
            // zero would give infinity or NaN.
            return toMilliliters(value) / to.toMilliliters(1.0);
        }
        final double resultValue;
        // This branch dispatches on the target, but each fromX method switches on this, the
        // source, and reads factors from the source's system. For example, LITER to GALLON calls
        // fromGallons on LITER, which gives 1000 × value × SI gallons per milliliter.
        switch (to) {
            case GALLON:
            case GALLON_IMPERIAL:
                // A US target and its imperial twin call the same method. By this point, an
                // imperial target here means an imperial source, so the factor comes from the
                // imperial system.
                resultValue = fromGallons(value);
                break;
            case QUART:
            case QUART_IMPERIAL:
                resultValue = fromQuarts(value);
                break;
            case PINT:
            case PINT_IMPERIAL:
                resultValue = fromPints(value);
                break;
            case CUP:
            case CUP_IMPERIAL:
                resultValue = fromCups(value);
                break;
            case GILL:
            case GILL_IMPERIAL:
                resultValue = fromGills(value);
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                resultValue = fromFluidOunces(value);
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                resultValue = fromFluidDrams(value);
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                resultValue = fromMinims(value);
                break;
            case MILLILITER:
                // The milliliter target reuses toMilliliters on the source. For example, 2 LITER
                // gives 2 × 1000 = 2000.
                resultValue = toMilliliters(value);
                break;
            case LITER:
                // Scales the source's milliliter amount by this fixed factor, not by dividing by
                // 1000. For example, 3 LITER becomes 3000 and then 3000 × the factor.
                resultValue = toMilliliters(value) * 0.0010000000474974513;
                break;
            default:
                // Reached only when the target is AUTOMATIC.
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }
        return resultValue;
    }

    /**
     * Used by convert both for the cross-system route and for milliliter and liter targets. Each
     * customary unit multiplies by a per-unit factor from its own base system, so US and imperial
     * units of the same name give different results.
     */
    public double toMilliliters(double value) {
        final double toReturn;

        // Every branch is a single multiplication, so zero maps to zero and a negative value stays
        // negative. No range check is made.
        switch (this) {
            case GALLON:
            case GALLON_IMPERIAL:
                // getBaseSystem() is US for GALLON and IMPERIAL for GALLON_IMPERIAL, so one line
                // serves both systems.
                toReturn = value * getBaseSystem().getMillilitersPerGallon();
                break;
            case QUART:
            case QUART_IMPERIAL:
                toReturn = value * getBaseSystem().getMillilitersPerQuart();
                break;
            case PINT:
            case PINT_IMPERIAL:
                toReturn = value * getBaseSystem().getMillilitersPerPint();
                break;
            case CUP:
            case CUP_IMPERIAL:
                toReturn = value * getBaseSystem().getMillilitersPerCup();
                break;
            case GILL:
            case GILL_IMPERIAL:
                toReturn = value * getBaseSystem().getMillilitersPerGill();
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                toReturn = value * getBaseSystem().getMillilitersPerFluidOunce();
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                toReturn = value * getBaseSystem().getMillilitersPerFluidDram();
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                // The minim cases take their factor from getCubicInchesPerMilliliter on the base
                // system.
                toReturn = value * getBaseSystem().getCubicInchesPerMilliliter();
                break;
            case MILLILITER:
                // A milliliter value is already in milliliters and is returned as is.
                toReturn = value;
                break;
            case LITER:
                // For example, 0.5 LITER gives 500.0 milliliters.
                toReturn = value * 1000.0;
                break;
            default:
                // Reached only for AUTOMATIC.
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return toReturn;
    }

    /**
     * Gives the amount in this unit equal to value gallons. It is called from convert when the
     * target is GALLON or GALLON_IMPERIAL, and it switches on the source unit. Each case
     * multiplies value by one factor from the source's base system.
     */
    public double fromGallons(double value) {
        final double toReturn;

        switch (this) {
            case GALLON:
            case GALLON_IMPERIAL:
                // A gallon source with a gallon target needs no scaling, whichever of the two
                // gallon constants is the target.
                toReturn = value;
                break;
            case QUART:
            case QUART_IMPERIAL:
                toReturn = value * getBaseSystem().getTwentiethFactor();
                break;
            case PINT:
            case PINT_IMPERIAL:
                toReturn = value * getBaseSystem().getSixteenthFactorAlt();
                break;
            case CUP:
            case CUP_IMPERIAL:
                toReturn = value * getBaseSystem().getThirtySecondFactor();
                break;
            case GILL:
            case GILL_IMPERIAL:
                toReturn = value * getBaseSystem().getTwoHundredFiftySixthFactor();
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                toReturn = value * getBaseSystem().getFifthFactor();
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                toReturn = value * getBaseSystem().getMicroCupFactor();
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                toReturn = value * getBaseSystem().getHalfFactor();
                break;
            case MILLILITER:
                // The factor comes from SI, the base system of MILLILITER, not from the system of
                // the gallon target.
                toReturn = value * getBaseSystem().getGallonsPerMilliliter();
                break;
            case LITER:
                // Scales liters to milliliters with 1000 and then applies the same per-milliliter
                // factor. For example, 2 LITER gives 2000 × SI's getGallonsPerMilliliter.
                toReturn = 1000.0 * value * getBaseSystem().getGallonsPerMilliliter();
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return toReturn;
    }

    /**
     * Gives the amount in this unit equal to value quarts, and is called by convert for quart
     * targets. As with fromGallons, the case is chosen by the source unit and the factor by the
     * source's system.
     */
    public double fromQuarts(double value) {
        final double toReturn;

        switch (this) {
            case QUART:
            case QUART_IMPERIAL:
                toReturn = value;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                // GALLON and GALLON_IMPERIAL share one line, and getBaseSystem selects the US or
                // imperial factor.
                toReturn = value * getBaseSystem().getQuartsPerGallon();
                break;
            case PINT:
            case PINT_IMPERIAL:
                toReturn = value * getBaseSystem().getQuarterFactor();
                break;
            case CUP:
            case CUP_IMPERIAL:
                toReturn = value * getBaseSystem().getEighthFactor();
                break;
            case GILL:
            case GILL_IMPERIAL:
                toReturn = value * getBaseSystem().getSixteenthFactorAlt();
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                toReturn = value * getBaseSystem().getMicroPintFactor();
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                toReturn = value * getBaseSystem().getNanoGallonFactor();
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                toReturn = value * getBaseSystem().getMicroQuartFactor();
                break;
            case MILLILITER:
                // Uses the SI system's factor, because getBaseSystem on MILLILITER is SI.
                toReturn = value * getBaseSystem().getQuartsPerMilliliter();
                break;
            case LITER:
                // The 1000 turns liters into milliliters before the SI per-milliliter factor is
                // applied.
                toReturn = 1000.0 * value * getBaseSystem().getQuartsPerMilliliter();
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return toReturn;
    }

    /**
     * Gives the amount in this unit equal to value pints, and is called by convert for pint
     * targets. The switch on the source picks a factor getter, and the source's base system
     * supplies its value.
     */
    public double fromPints(double value) {
        final double toReturn;

        // A pint source returns value unchanged. Every other customary source uses a factor getter
        // on its own system.
        switch (this) {
            case PINT:
            case PINT_IMPERIAL:
                toReturn = value;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                toReturn = value * getBaseSystem().getCupsPerGallon();
                break;
            case QUART:
            case QUART_IMPERIAL:
                toReturn = value * getBaseSystem().getQuadrupleFactor();
                break;
            case CUP:
            case CUP_IMPERIAL:
                toReturn = value * getBaseSystem().getTenthFactor();
                break;
            case GILL:
            case GILL_IMPERIAL:
                toReturn = value * getBaseSystem().getEighthFactor();
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                toReturn = value * getBaseSystem().getTwoHundredFiftySixthFactorAlt();
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                toReturn = value * getBaseSystem().getMicroGallonFactor();
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                toReturn = value * getBaseSystem().getQuarterFactorAlt();
                break;
            case MILLILITER:
                // The same pattern as the other from methods: SI's per-milliliter factor times
                // value, with LITER adding a factor of 1000.
                toReturn = value * getBaseSystem().getPintsPerMilliliter();
                break;
            case LITER:
                toReturn = 1000.0 * value * getBaseSystem().getPintsPerMilliliter();
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return toReturn;
    }

    /**
     * Gives the amount in this unit equal to value cups, and is called by convert for cup targets.
     * The case is chosen by the source unit and the factor is read from that unit's system.
     */
    public double fromCups(double value) {
        final double toReturn;

        switch (this) {
            case CUP:
            case CUP_IMPERIAL:
                // Identity case: a CUP or CUP_IMPERIAL source with a cup target returns value as
                // given.
                toReturn = value;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerQuart();
                break;
            case QUART:
            case QUART_IMPERIAL:
                toReturn = value * getBaseSystem().getHalfFactorBase();
                break;
            case PINT:
            case PINT_IMPERIAL:
                toReturn = value * getBaseSystem().getQuadrupleFactor();
                break;
            case GILL:
            case GILL_IMPERIAL:
                toReturn = value * getBaseSystem().getDoubleFactor();
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                toReturn = value * getBaseSystem().getEightiethFactor();
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                toReturn = value * getBaseSystem().getFiveThousandthFactor();
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                toReturn = value * getBaseSystem().getDoubleFactorAlt();
                break;
            case MILLILITER:
                // The milliliter branch reads getCupsPerMilliliter from SI, because MILLILITER's
                // base system is SI.
                toReturn = value * getBaseSystem().getCupsPerMilliliter();
                break;
            case LITER:
                toReturn = 1000.0 * value * getBaseSystem().getCupsPerMilliliter();
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return toReturn;
    }

    /**
     * Gives the amount in this unit equal to value gills, and is called by convert for gill
     * targets. It follows the same source-keyed switch as the other from methods.
     */
    public double fromGills(double value) {
        final double toReturn;

        switch (this) {
            case GILL:
            case GILL_IMPERIAL:
                // Identity case for either gill constant as source.
                toReturn = value;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerGallon();
                break;
            case QUART:
            case QUART_IMPERIAL:
                toReturn = value * getBaseSystem().getCupsPerPint();
                break;
            case PINT:
            case PINT_IMPERIAL:
                toReturn = value * getBaseSystem().getHalfFactorBase();
                break;
            case CUP:
            case CUP_IMPERIAL:
                toReturn = value * getBaseSystem().getSixteenthFactor();
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                toReturn = value * getBaseSystem().getFortiethFactor();
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                toReturn = value * getBaseSystem().getThreeThousandthFactor();
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                toReturn = value * getBaseSystem().getFortiethGallonFactor();
                break;
            case MILLILITER:
                // The metric branches use SI's gills-per-milliliter factor, and LITER multiplies
                // by 1000 first. For example, 1 LITER gives 1000 × that factor.
                toReturn = value * getBaseSystem().getGillsPerMilliliter();
                break;
            case LITER:
                toReturn = 1000.0 * value * getBaseSystem().getGillsPerMilliliter();
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return toReturn;
    }

    /**
     * Gives the amount in this unit equal to value fluid ounces, and is called by convert for
     * fluid ounce targets. This includes FLUID_OUNCE_IMPERIAL, one of the commonUnits.
     */
    public double fromFluidOunces(double value) {
        final double toReturn;

        switch (this) {
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                // Identity case for either fluid ounce constant as source.
                toReturn = value;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerPint();
                break;
            case QUART:
            case QUART_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerGallonAlt();
                break;
            case PINT:
            case PINT_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerCup();
                break;
            case CUP:
            case CUP_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerHalfGallon();
                break;
            case GILL:
            case GILL_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerQuartCopy();
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                toReturn = value * getBaseSystem().getMinimsPerFluidDram();
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidDramsPerMinim();
                break;
            case MILLILITER:
                // MILLILITER to FLUID_OUNCE reaches here only because neither side is imperial.
                // MILLILITER to FLUID_OUNCE_IMPERIAL takes the milliliter route in convert
                // instead.
                toReturn = value * getBaseSystem().getFluidOuncesPerMilliliter();
                break;
            case LITER:
                toReturn = 1000.0 * value * getBaseSystem().getFluidOuncesPerMilliliter();
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return toReturn;
    }

    /**
     * Gives the amount in this unit equal to value fluid drams, and is called by convert for fluid
     * dram targets. The case is keyed on the source, and the factor comes from the source's
     * system.
     */
    public double fromFluidDrams(double value) {
        final double toReturn;

        switch (this) {
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                // Identity case for either fluid dram constant as source.
                toReturn = value;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                toReturn = value * getBaseSystem().getMinimsPerGallon();
                break;
            case QUART:
            case QUART_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidDramsPerQuart();
                break;
            case PINT:
            case PINT_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerPint();
                break;
            case CUP:
            case CUP_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerGill();
                break;
            case GILL:
            case GILL_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerGallonAlt();
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerFluidDram();
                break;
            case MINIM:
            case MINIM_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidDramRatio();
                break;
            case MILLILITER:
                // The SI factor is applied directly for MILLILITER, and after a factor of 1000 for
                // LITER.
                toReturn = value * getBaseSystem().getFluidDramsPerMilliliter();
                break;
            case LITER:
                toReturn = 1000.0 * value * getBaseSystem().getFluidDramsPerMilliliter();
                break;
            default:
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return toReturn;
    }

    /**
     * Gives the amount in this unit equal to value minims, and is called by convert for minim
     * targets. Like the others, it switches on the source and reads factors from the source's base
     * system.
     */
    public double fromMinims(double value) {
        final double toReturn;

        switch (this) {
            case MINIM:
            case MINIM_IMPERIAL:
                toReturn = value;
                break;
            case GALLON:
            case GALLON_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerQuartAlt();
                break;
            // The imperial constant is listed before QUART here, but both fall through to the same
            // statement, so the order has no effect.
            case QUART_IMPERIAL:
            case QUART:
                toReturn = value * getBaseSystem().getMinimsPerPint();
                break;
            case PINT:
            case PINT_IMPERIAL:
                toReturn = value * getBaseSystem().getMinimsPerCup();
                break;
            case CUP:
            case CUP_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidOuncesPerPintAlt();
                break;
            case GILL:
            case GILL_IMPERIAL:
                toReturn = value * getBaseSystem().getDramsPerFluidOunce();
                break;
            case FLUID_OUNCE:
            case FLUID_OUNCE_IMPERIAL:
                toReturn = value * getBaseSystem().getFluidDramsPerFluidOunce();
                break;
            case FLUID_DRAM:
            case FLUID_DRAM_IMPERIAL:
                toReturn = value * getBaseSystem().getMinimsPerFluidOunce();
                break;
            case MILLILITER:
                // Uses SI's minims-per-milliliter factor, because this branch is reached only for
                // a MILLILITER source.
                toReturn = value * getBaseSystem().getMinimsPerMilliliter();
                break;
            case LITER:
                // The liter case multiplies by 1000 before the SI factor, matching the other from
                // methods.
                toReturn = 1000.0 * value * getBaseSystem().getMinimsPerMilliliter();
                break;
            default:
                // Reached only when the source is AUTOMATIC.
                throw new IllegalStateException("Unexpected CapacityUnit " + this);
        }

        return toReturn;
    }
}
