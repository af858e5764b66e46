/*
 * Holds a volume as eight separate denomination counts in immutable fields, from gallons down to a
 * fractional minim remainder. US and imperial variants of each CapacityUnit read and write the
 * same field. The nested Builder keeps mutable copies of the same eight fields. It fills them one
 * unit at a time or by breaking a single total into whole units, largest first. build and
 * buildWith normalize those fields before copying them into a new GallonCapacity. The generic
 * UnitMeasure and AbstractUnitBuilder overrides cast the enum argument to CapacityUnit and
 * delegate to the typed methods.
 */
package com.bralatia.base.units;

import android.support.annotation.Nullable;
import java.util.EnumSet;

import unnamed.AbstractUnitBuilder;
import unnamed.FormatFlag;
import unnamed.MeasureKind;
import unnamed.UnitMeasure;
import unnamed.UnitSystem;

/**
 * Represents a volume measurement in terms of gallons, quarts, pints, cups, gills, fluid ounces,
 * fluid drams and minims.
 */
public class GallonCapacity extends UnitMeasure {
    /**
     * Seven whole-unit counts plus minims, the only double, which carries whatever fraction is
     * left after the larger units.
     */
    final int gallons;
    final int quarts;
    final int pints;
    final int cups;
    final int gills;
    final int fluidOunces;
    final int fluidDrams;
    final double minims;

    /**
     * Returns the amount held in that unit's field, minims keeping their fraction; an enum that is
     * not a CapacityUnit fails the cast with ClassCastException.
     */
    @Override
    public double getFactor(Enum capacityUnit) {
        return getAmountIn((CapacityUnit) capacityUnit);
    }

    /**
     * The builder is seeded from the argument's fields, not from this instance, and a
     * non-GallonCapacity argument fails the cast.
     */
    @Override
    public AbstractUnitBuilder convertTo(UnitMeasure other) {
        return toBuilder((GallonCapacity) other);
    }

    /**
     * Same lookup as getFactor but as a whole count, so minims are truncated.
     */
    @Override
    public int getOrder(Enum unit) {
        return getCountIn((CapacityUnit) unit);
    }

    @Override
    public UnitMeasure getDefault() {
        return self();
    }

    /**
     * Values are stored exactly as passed, with no sign check or normalization; callers that need
     * normalized counts should go through Builder.build.
     */
    public GallonCapacity(UnitSystem units, int gallons, int quarts, int pints, int cups,
                             int gills, int fluidOunces, int fluidDrams, double minims) {
        super(units, MeasureKind.CAPACITY);
        this.gallons = gallons;
        this.quarts = quarts;
        this.pints = pints;
        this.cups = cups;
        this.gills = gills;
        this.fluidOunces = fluidOunces;
        this.fluidDrams = fluidDrams;
        this.minims = minims;
    }

    @Override
    public EnumSet<CapacityUnit> getUnits() {
        // The unit set comes from the UnitSystem held by the superclass, not from the fields here.
        return system.getCapacityUnitSet();
    }

    public int getCountIn(CapacityUnit unit) {
        // A unit and its imperial twin share one field, so the value does not record which variant
        // it was set through. LITER, MILLILITER and any other unlisted unit throw.
        switch(unit) {
            case GALLON: case GALLON_IMPERIAL:
                return gallons;
            case QUART: case QUART_IMPERIAL:
                return quarts;
            case PINT: case PINT_IMPERIAL:
                return pints;
            case CUP: case CUP_IMPERIAL:
                return cups;
            case GILL: case GILL_IMPERIAL:
                return gills;
            case FLUID_OUNCE: case FLUID_OUNCE_IMPERIAL:
                return fluidOunces;
            case FLUID_DRAM: case FLUID_DRAM_IMPERIAL:
                return fluidDrams;
            case MINIM: case MINIM_IMPERIAL:
                // The cast truncates toward zero: 2.9 minims gives 2. The Builder's version rounds
                // instead and would give 3.
                return (int) minims;
            default:
                throw new IllegalArgumentException("Unexpected unit " + unit);
        }
    }

    /**
     * Same mapping as getCountIn but returns minims with their fraction intact.
     */
    public double getAmountIn(CapacityUnit unit) {
        switch(unit) {
            case GALLON: case GALLON_IMPERIAL:
                return gallons;
            case QUART: case QUART_IMPERIAL:
                return quarts;
            case PINT: case PINT_IMPERIAL:
                return pints;
            case CUP: case CUP_IMPERIAL:
                return cups;
            case GILL: case GILL_IMPERIAL:
                return gills;
            case FLUID_OUNCE: case FLUID_OUNCE_IMPERIAL:
                return fluidOunces;
            case FLUID_DRAM: case FLUID_DRAM_IMPERIAL:
                return fluidDrams;
            case MINIM: case MINIM_IMPERIAL:
                return minims;
            default:
                throw new IllegalArgumentException("Unexpected unit " + unit);
        }
    }

    protected GallonCapacity self() {
        return this;
    }

    /**
     * Copies the argument, not this instance: a.toBuilder(b) yields a builder holding b's counts
     * and b's superclass state.
     */
    public GallonCapacity.Builder toBuilder(GallonCapacity other) {
        return new GallonCapacity.Builder(other);
    }

    /**
     * Starts a builder with every count at zero for the given unit system.
     */
    public static GallonCapacity.Builder newBuilder(UnitSystem units) {
        return new GallonCapacity.Builder(units);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GallonCapacity)) {
            return false;
        }
        GallonCapacity capacity = (GallonCapacity) other;
        // Compares all eight counts but not the unit system, so equal breakdowns under different
        // systems are equal.
        return (gallons == capacity.gallons)
                && (quarts == capacity.quarts)
                && (pints == capacity.pints)
                && (cups == capacity.cups)
                && (gills == capacity.gills)
                && (fluidOunces == capacity.fluidOunces)
                && (fluidDrams == capacity.fluidDrams)
                && (Double.compare(capacity.minims, minims) == 0);
    }

    @Override
    public int hashCode() {
        int prime = 31;
        // Folds the counts in declaration order with multiplier 31, so swapping two counts usually
        // changes the hash.
        int hash = gallons;
        hash = hash * prime + quarts;
        hash = hash * prime + pints;
        hash = hash * prime + cups;
        hash = hash * prime + gills;
        hash = hash * prime + fluidOunces;
        hash = hash * prime + fluidDrams;
        // The minim bits are reduced to an int by XOR-ing the high and low 32-bit halves, the same
        // scheme Double.hashCode uses.
        long minimsBits = Double.doubleToLongBits(minims);
        return hash * prime + (int)(minimsBits ^ (minimsBits >>> 32));
    }

    @Override
    public String toString() {
        int count = countPresent();
        // When countPresent reports nothing present, a fixed short form is returned before any
        // buffer is built.
        if (count == 0) {
            return "GallonCapacity { zero }";
        }
        StringBuilder s = new StringBuilder(16 + count * 10);
        s.append("GallonCapacity { ");

        // The first flag puts a single space between parts and none before the first. Only
        // positive counts are printed, so zero and negative fields are skipped. For example, 1
        // gallon and 2 pints print as "GallonCapacity { 1 gal 2 pt }".
        boolean first = true;
        if (gallons > 0) {
            s.append(gallons).append(" gal");
            first = false;
        }

        if (quarts > 0) {
            if (!first) s.append(' ');
            s.append(quarts).append(" qt");
            first = false;
        }

        if (pints > 0) {
            if (!first) s.append(' ');
            s.append(pints).append(" pt");
            first = false;
        }

        if (cups > 0) {
            if (!first) s.append(' ');
            s.append(cups).append(" cup");
            first = false;
        }

        if (gills > 0) {
            if (!first) s.append(' ');
            s.append(gills).append(" gi");
            first = false;
        }

        if (fluidOunces > 0) {
            if (!first) s.append(' ');
            s.append(fluidOunces).append(" fl oz");
            first = false;
        }

        if (fluidDrams > 0) {
            if (!first) s.append(' ');
            s.append(fluidDrams).append(" fl dr");
            first = false;
        }

        // Minims print as a double, for example "0.5 min". No flag update is needed because this
        // is the last part.
        if (minims > 0) {
            if (!first) s.append(' ');
            s.append(minims).append(" min");
        }
        return s.append(" }").toString();
    }


/**
 * Builder for {@link GallonCapacity}.
 */
public static class Builder extends AbstractUnitBuilder {
    /**
     * Mutable counterparts of the outer class's fields; they start at zero or as a copy of a
     * source value.
     */
    private int gallons;
    private int quarts;
    private int pints;
    private int cups;
    private int gills;
    private int fluidOunces;
    private int fluidDrams;
    private double minims;

    @Override
    public UnitMeasure toUnitValue(EnumSet order, @Nullable EnumSet flags) {
        // Delegates to buildWith, which normalizes this builder's fields in place before copying
        // them.
        return buildWith(order, flags);
    }

    // not declared by AbstractUnitBuilder
    protected AbstractUnitBuilder thisBuilder() {
        return self();
    }

    public Builder self() {
        return this;
    }

    public int getCountIn(CapacityUnit unit) {
        switch(unit) {
            case GALLON: case GALLON_IMPERIAL:
                return gallons;
            case QUART: case QUART_IMPERIAL:
                return quarts;
            case PINT: case PINT_IMPERIAL:
                return pints;
            case CUP: case CUP_IMPERIAL:
                return cups;
            case GILL: case GILL_IMPERIAL:
                return gills;
            case FLUID_OUNCE: case FLUID_OUNCE_IMPERIAL:
                return fluidOunces;
            case FLUID_DRAM: case FLUID_DRAM_IMPERIAL:
                return fluidDrams;
            case MINIM: case MINIM_IMPERIAL:
                // Rounds to the nearest whole minim, so 2.5 gives 3, unlike
                // GallonCapacity.getCountIn, which truncates.
                return (int) Math.round(minims);
            default:
                throw new IllegalArgumentException("Unexpected capacity unit " + unit);
        }
    }

    // Returns the amount held for the given unit.
    public double getAmountIn(CapacityUnit unit) {
        switch(unit) {
            case GALLON: case GALLON_IMPERIAL:
                return gallons;
            case QUART: case QUART_IMPERIAL:
                return quarts;
            case PINT: case PINT_IMPERIAL:
                return pints;
            case CUP: case CUP_IMPERIAL:
                return cups;
            case GILL: case GILL_IMPERIAL:
                return gills;
            case FLUID_OUNCE: case FLUID_OUNCE_IMPERIAL:
                return fluidOunces;
            case FLUID_DRAM: case FLUID_DRAM_IMPERIAL:
                return fluidDrams;
            case MINIM: case MINIM_IMPERIAL:
                return minims;
            default:
                throw new IllegalArgumentException("Unexpected capacity unit " + unit);
        }
    }

    @Override
    public double getAmount(Enum unit) {
        return getAmountIn((CapacityUnit) unit);
    }

    @Override
    public int getWholeAmount(Enum unit) {
        return getCountIn((CapacityUnit) unit);
    }

    protected Builder(UnitSystem units) {
        // The superclass is given the unit system and the CapacityUnit enum class; all counts
        // start at zero.
        super(units, CapacityUnit.class);
        gallons = 0;
        quarts = 0;
        pints = 0;
        cups = 0;
        gills = 0;
        fluidOunces = 0;
        fluidDrams = 0;
        minims = 0;
    }

    protected Builder(GallonCapacity src) {
        // Copies every count from src, so changes to this builder never touch the source value.
        super(src, CapacityUnit.class);
        gallons = src.gallons;
        quarts = src.quarts;
        pints = src.pints;
        cups = src.cups;
        gills = src.gills;
        fluidOunces = src.fluidOunces;
        fluidDrams = src.fluidDrams;
        minims = src.minims;
    }

    public Builder setGallons(int gallons) {
        this.gallons = gallons;
        return this;
    }

    public Builder setFluidOunces(int fluidOunces) {
        this.fluidOunces = fluidOunces;
        return this;
    }

    public Builder setFluidDrams(int fluidDrams) {
        this.fluidDrams = fluidDrams;
        return this;
    }

    public Builder setCountIn(CapacityUnit unit, int amount) {
        // Overwrites a single field and leaves the others as they are.
        switch(unit) {
            case GALLON: case GALLON_IMPERIAL:
                gallons = amount;
                break;
            case QUART: case QUART_IMPERIAL:
                quarts = amount;
                break;
            case PINT: case PINT_IMPERIAL:
                pints = amount;
                break;
            case CUP: case CUP_IMPERIAL:
                cups = amount;
                break;
            case GILL: case GILL_IMPERIAL:
                gills = amount;
                break;
            case FLUID_OUNCE: case FLUID_OUNCE_IMPERIAL:
                fluidOunces = amount;
                break;
            case FLUID_DRAM: case FLUID_DRAM_IMPERIAL:
                fluidDrams = amount;
                break;
            case MINIM: case MINIM_IMPERIAL:
                minims = amount;
                break;
            // LITER and MILLILITER have no field of their own; the amount goes through
            // unit.fromMinims and replaces the minim field.
            case LITER: case MILLILITER:
                minims = unit.fromMinims(amount);
                break;
            default:
                throw new IllegalArgumentException("Unexpected capacity unit " + unit);
        }
        return this;
    }

    public Builder setMinims(double minims) {
        this.minims = minims;
        return this;
    }

    @Override
    public AbstractUnitBuilder setTotalValue(double amount) {
        // The total is read as minims and replaces every field through the greedy breakdown.
        return setImperialUnitsFrom(amount);
    }

    @Override
    public AbstractUnitBuilder setAmount(Enum unit, int amount) {
        // Adds rather than replaces: calling setAmount(PINT, 3) twice leaves 6 pints.
        return addCountIn((CapacityUnit) unit, amount);
    }

    @Override
    public AbstractUnitBuilder setWholeAmount(Enum unit, int amount) {
        return setCountIn((CapacityUnit) unit, amount);
    }

    @Override
    public AbstractUnitBuilder setFraction(double fraction) {
        // Only the minim field is replaced; the whole-unit counts are untouched.
        return setMinims(fraction);
    }

    public Builder addUnits(double amount) {
        // Reads the amount as minims and adds its breakdown to the current counts.
        return addUnitsFrom(amount);
    }

    public Builder addCountIn(CapacityUnit unit, int amount) {
        // Accumulates into the matching field; int counts wrap silently on overflow.
        switch(unit) {
            case GALLON: case GALLON_IMPERIAL:
                gallons += amount;
                break;
            case QUART: case QUART_IMPERIAL:
                quarts += amount;
                break;
            case PINT: case PINT_IMPERIAL:
                pints += amount;
                break;
            case CUP: case CUP_IMPERIAL:
                cups += amount;
                break;
            case GILL: case GILL_IMPERIAL:
                gills += amount;
                break;
            case FLUID_OUNCE: case FLUID_OUNCE_IMPERIAL:
                fluidOunces += amount;
                break;
            case FLUID_DRAM: case FLUID_DRAM_IMPERIAL:
                fluidDrams += amount;
                break;
            case MINIM: case MINIM_IMPERIAL:
                minims += amount;
                break;
            case LITER: case MILLILITER:
                minims += unit.fromMinims(amount);
                break;
            default:
                throw new IllegalArgumentException("Unexpected capacity unit " + unit);
        }
        return this;
    }

    public Builder setUnitsFrom(double milliliters) {
        // Breaks a millilitre total down greedily from gallons to fluid drams. Each step floors
        // the remainder times a per-millilitre rate, then subtracts that many units' worth of
        // millilitres. For example, if the gallon product were 1.06, one gallon's millilitres
        // would be subtracted and the rest passed to quarts. The leftover is converted to minims,
        // and all eight fields are replaced.
        UnitSystem units = this.unitSystem;
        int gallons = (int) Math.floor(milliliters * units.getGallonsPerMilliliter());
        milliliters -= gallons * units.getMillilitersPerGallon();

        int quarts = (int) Math.floor(milliliters * units.getQuartsPerMilliliter());
        milliliters -= quarts * units.getMillilitersPerQuart();

        int pints = (int) Math.floor(milliliters * units.getPintsPerMilliliter());
        milliliters -= pints * units.getMillilitersPerPint();

        int cups = (int) Math.floor(milliliters * units.getCupsPerMilliliter());
        milliliters -= cups * units.getMillilitersPerCup();

        int gills = (int) Math.floor(milliliters * units.getGillsPerMilliliter());
        milliliters -= gills * units.getMillilitersPerGill();

        int fluidOunces = (int) Math.floor(milliliters * units.getFluidOuncesPerMilliliter());
        milliliters -= fluidOunces * units.getMillilitersPerFluidOunce();

        int fluidDrams = (int) Math.floor(milliliters * units.getFluidDramsPerMilliliter());
        milliliters -= units.getMillilitersPerFluidDram() * fluidDrams;

        this.gallons = gallons;
        this.quarts = quarts;
        this.pints = pints;
        this.cups = cups;
        this.gills = gills;
        this.fluidOunces = fluidOunces;
        this.fluidDrams = fluidDrams;
        this.minims = units.getMinimsPerMilliliter() * milliliters;

        return this;
    }

    public Builder setImperialUnitsFrom(double minims) {
        // Same greedy pattern on a minim total. Each count is the floor of the remainder times a
        // factor taken from the UnitSystem, and the subtraction uses that unit's minims. The
        // leftover stays in minims unconverted. A negative input floors to negative counts.
        UnitSystem units = this.unitSystem;
        int gallons = (int) Math.floor(minims * units.getMicroCupFactor());
        minims -= gallons * units.getMinimsPerGallon();

        int quarts = (int) Math.floor(minims * units.getNanoGallonFactor());
        minims -= quarts * units.getMinimsPerQuart();

        int pints = (int) Math.floor(minims * units.getMicroGallonFactor());
        minims -= pints * units.getMinimsPerPint();

        int cups = (int) Math.floor(minims * units.getFiveThousandthFactor());
        minims -= cups * units.getMinimsPerCup();

        int gills = (int) Math.floor(minims * units.getMicroPintFactor());
        minims -= gills * units.getMinimsPerQuartOunce();

        int fluidOunces = (int) Math.floor(minims * units.getFluidDramsPerMinim());
        minims -= fluidOunces * units.getMinimsPerFluidOunce();

        int fluidDrams = (int) Math.floor(minims * units.getFluidDramRatio());
        minims -= units.getMinimsPerFluidDram() * fluidDrams;

        this.gallons = gallons;
        this.quarts = quarts;
        this.pints = pints;
        this.cups = cups;
        this.gills = gills;
        this.fluidOunces = fluidOunces;
        this.fluidDrams = fluidDrams;
        this.minims = minims;

        return this;
    }

    public Builder addUnitsFrom(double minims) {
        // Computes the same breakdown as setImperialUnitsFrom but adds it to the existing counts.
        // Fields can therefore exceed one larger unit until build normalizes them; for example, 5
        // held drams plus 4 new drams leave 9 drams.
        UnitSystem units = this.unitSystem;
        int gallons = (int) Math.floor(minims * units.getMicroCupFactor());
        minims -= gallons * units.getMinimsPerGallon();

        int quarts = (int) Math.floor(minims * units.getNanoGallonFactor());
        minims -= quarts * units.getMinimsPerQuart();

        int pints = (int) Math.floor(minims * units.getMicroGallonFactor());
        minims -= pints * units.getMinimsPerPint();

        int cups = (int) Math.floor(minims * units.getFiveThousandthFactor());
        minims -= cups * units.getMinimsPerCup();

        int gills = (int) Math.floor(minims * units.getMicroPintFactor());
        minims -= gills * units.getMinimsPerQuartOunce();

        int fluidOunces = (int) Math.floor(minims * units.getFluidDramsPerMinim());
        minims -= fluidOunces * units.getMinimsPerFluidOunce();

        int fluidDrams = (int) Math.floor(minims * units.getFluidDramRatio());
        minims -= units.getMinimsPerFluidDram() * fluidDrams;

        this.gallons += gallons;
        this.quarts += quarts;
        this.pints += pints;
        this.cups += cups;
        this.gills += gills;
        this.fluidOunces += fluidOunces;
        this.fluidDrams += fluidDrams;
        this.minims += minims;

        return this;
    }

    public GallonCapacity build() {
        // normalize runs before the copy, so the built value holds normalized counts. The builder
        // keeps those adjusted fields and can still be reused.
        normalize();
        return new GallonCapacity(unitSystem,
                gallons,
                quarts,
                pints,
                cups,
                gills,
                fluidOunces,
                fluidDrams,
                minims);
    }

    public GallonCapacity buildWith(EnumSet<CapacityUnit> order, @Nullable EnumSet<FormatFlag> localization) {
        // Normalizes against the given unit order and optional format flags, which may be null,
        // then copies the adjusted fields.
        normalizeTo(order, localization);
        return new GallonCapacity(unitSystem,
                gallons,
                quarts,
                pints,
                cups,
                gills,
                fluidOunces,
                fluidDrams,
                minims);
    }
}
}
