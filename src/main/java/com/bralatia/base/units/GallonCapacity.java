package com.bralatia.base.units;

import java.util.EnumSet;

import unnamed.AbstractUnitBuilder;
import unnamed.MeasureKind;
import unnamed.UnitMeasure;
import unnamed.UnitSystem;

/**
 * Represents a volume measurement in terms of gallons, quarts, pints, cups, gills, fluid ounces,
 * fluid drams and minims.
 */
public class GallonCapacity extends UnitMeasure {
    final int gallons;
    final int quarts;
    final int pints;
    final int cups;
    final int gills;
    final int fluidOunces;
    final int fluidDrams;
    final double minims;

    @Override
    public double getFactor(Enum capacityUnit) {
        return getAmountIn((CapacityUnit) capacityUnit);
    }

    @Override
    public AbstractUnitBuilder convertTo(UnitMeasure other) {
        return toBuilder((GallonCapacity) other);
    }

    @Override
    public int getOrder(Enum unit) {
        return getCountIn((CapacityUnit) unit);
    }

    @Override
    protected UnitMeasure getDefault() {
        return self();
    }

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
        return system.getCapacityUnitSet();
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
                return (int) minims;
            default:
                throw new IllegalArgumentException("Unexpected unit " + unit);
        }
    }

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

    public GallonCapacity$Builder toBuilder(GallonCapacity other) {
        return new GallonCapacity$Builder(other);
    }

    public static GallonCapacity$Builder newBuilder(UnitSystem units) {
        return new GallonCapacity$Builder(units);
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
        int hash = gallons;
        hash = hash * prime + quarts;
        hash = hash * prime + pints;
        hash = hash * prime + cups;
        hash = hash * prime + gills;
        hash = hash * prime + fluidOunces;
        hash = hash * prime + fluidDrams;
        long minimsBits = Double.doubleToLongBits(minims);
        return hash * prime + (int)(minimsBits ^ (minimsBits >>> 32));
    }

    @Override
    public String toString() {
        int count = countPresent();
        if (count == 0) {
            return "GallonCapacity { zero }";
        }
        StringBuilder s = new StringBuilder(16 + count * 10);
        s.append("GallonCapacity { ");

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

        if (minims > 0) {
            if (!first) s.append(' ');
            s.append(minims).append(" min");
        }
        return s.append(" }").toString();
    }

}
