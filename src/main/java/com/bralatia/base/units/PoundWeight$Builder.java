package com.bralatia.base.units;

import android.support.annotation.Nullable;

import java.util.EnumSet;

import unnamed.AbstractUnitBuilder;
import unnamed.FormatFlag;
import unnamed.UnitSystem;

public class PoundWeight$Builder extends AbstractUnitBuilder<WeightUnit,PoundWeight$Builder> {
    private int tons, pounds, ounces, drams;
    private double grains;

    protected PoundWeight$Builder(UnitSystem unitSystem) {
        super(unitSystem, WeightUnit.class);
        this.tons = 0;
        this.pounds = 0;
        this.ounces = 0;
        this.drams = 0;
        this.grains = 0.0d;
    }

    protected PoundWeight$Builder(PoundWeight weight) {
        super(weight, WeightUnit.class);
        this.tons = weight.tons;
        this.pounds = weight.pounds;
        this.ounces = weight.ounces;
        this.drams = weight.drams;
        this.grains = weight.grains;
    }

    protected PoundWeight$Builder asBuilder() {
        return this;
    }

    public int getIntAmount(WeightUnit unit) {
        switch (unit) {
            case TON: case TON_IMPERIAL: return this.tons;
            case POUND: case POUND_IMPERIAL: return this.pounds;
            case OUNCE: case OUNCE_IMPERIAL: return this.ounces;
            case DRAM: case DRAM_IMPERIAL: return this.drams;
            case GRAIN: case GRAIN_IMPERIAL: return (int) Math.round(this.grains);
            default:
                throw new IllegalArgumentException("Unexpected weight unit " + unit);
        }
    }

    public double getDoubleAmount(WeightUnit unit) {
        return this.grains;
    }

    public PoundWeight$Builder setAll(int tons, int pounds, int ounces, int drams, double grains) {
        this.tons = tons;
        this.pounds = pounds;
        this.ounces = ounces;
        this.drams = drams;
        this.grains = grains;
        return this;
    }

    public PoundWeight$Builder setAmount(WeightUnit unit, int amount) {
        switch (unit) {
            case TON: case TON_IMPERIAL:
                this.tons = amount;
                break;
            case POUND: case POUND_IMPERIAL:
                this.pounds = amount;
                break;
            case OUNCE: case OUNCE_IMPERIAL:
                this.ounces = amount;
                break;
            case DRAM: case DRAM_IMPERIAL:
                this.drams = amount;
                break;
            case GRAIN: case GRAIN_IMPERIAL:
                this.grains = (double) amount;
                break;
            case KILOGRAM:
            case GRAM:
            case MILLIGRAM:
            case MICROGRAM:
                this.grains = unit.toGrains(amount);
                break;
            default:
                throw new IllegalArgumentException("Unexpected weight unit " + unit);
        }
        return this;
    }

    public PoundWeight$Builder setGrainsExact(double grains) {
        this.grains = grains;
        return this;
    }

    public PoundWeight$Builder addWeight(double grains) {
        return addWeightGrains(grains);
    }

    public PoundWeight$Builder addAmount(WeightUnit unit, int amount) {
        if (amount == 0) {
            return this;
        }
        switch (unit) {
            case TON: case TON_IMPERIAL:
                this.tons += amount;
                break;
            case POUND: case POUND_IMPERIAL:
                this.pounds += amount;
                break;
            case OUNCE: case OUNCE_IMPERIAL:
                this.ounces += amount;
                break;
            case DRAM: case DRAM_IMPERIAL:
                this.drams += amount;
                break;
            case GRAIN: case GRAIN_IMPERIAL:
                this.grains += (double) amount;
                break;
            case KILOGRAM:
            case GRAM:
            case MILLIGRAM:
            case MICROGRAM:
                this.grains += unit.toGrains(amount);
                break;
            default:
                throw new IllegalArgumentException("Unexpected weight unit " + unit);
        }
        return this;
    }

    // Splits an amount in grams into tons, pounds, ounces, drams and grains.
    public PoundWeight$Builder setWeightSi(double gramsSi) {
        int newTons;
        double rem;
        int newPounds;
        double rem2;
        int newOunces;
        double rem3;
        int newDrams;
        double rem4;
        double newGrains;

        UnitSystem unitSystem = this.unitSystem;

        newTons = (int) Math.floor(gramsSi * unitSystem.tonsPerGram());
        rem = gramsSi - newTons * unitSystem.gramsPerTon();
        newPounds = (int) Math.floor(rem * unitSystem.poundsPerGram());
        rem2 = rem - newPounds * unitSystem.gramsPerPound();
        newOunces = (int) Math.floor(rem2 * unitSystem.ouncesPerGram());
        rem3 = rem2 - newOunces * unitSystem.gramsPerOunce();
        newDrams = (int) Math.floor(rem3 * unitSystem.dramsPerGram());
        rem4 = rem3 - newDrams * unitSystem.gramsPerDram();
        newGrains = rem4 * unitSystem.grainsPerGram();

        this.tons = newTons;
        this.pounds = newPounds;
        this.ounces = newOunces;
        this.drams = newDrams;
        this.grains = newGrains;
        return this;
    }

    // Splits an amount in grains into tons, pounds, ounces, drams and the remaining grains.
    public PoundWeight$Builder setWeightGrains(double totalGrains) {
        int newTons;
        double rem;
        int newPounds;
        double rem2;
        int newOunces;
        double rem3;
        int newDrams;
        double rem4;
        double newGrains;

        UnitSystem unitSystem = this.unitSystem;

        newTons = (int) Math.floor(totalGrains * unitSystem.tonsPerGrain());
        rem = totalGrains - newTons * unitSystem.grainsPerTon();
        newPounds = (int) Math.floor(rem * unitSystem.poundsPerGrain());
        rem2 = rem - newPounds * unitSystem.grainsPerPound();
        newOunces = (int) Math.floor(rem2 * unitSystem.ouncesPerGrain());
        rem3 = rem2 - newOunces * unitSystem.grainsPerOunce();
        newDrams = (int) Math.floor(rem3 * unitSystem.dramsPerGrain());
        rem4 = rem3 - newDrams * unitSystem.grainsPerDram();
        newGrains = rem4;

        this.tons = newTons;
        this.pounds = newPounds;
        this.ounces = newOunces;
        this.drams = newDrams;
        this.grains = newGrains;
        return this;
    }

    // Like setWeightGrains, but adds the split amounts to the current ones.
    public PoundWeight$Builder addWeightGrains(double totalGrains) {
        int newTons;
        double rem;
        int newPounds;
        double rem2;
        int newOunces;
        double rem3;
        int newDrams;
        double rem4;
        double newGrains;

        UnitSystem unitSystem = this.unitSystem;

        newTons = (int) Math.floor(totalGrains * unitSystem.tonsPerGrain());
        rem = totalGrains - newTons * unitSystem.grainsPerTon();
        newPounds = (int) Math.floor(rem * unitSystem.poundsPerGrain());
        rem2 = rem - newPounds * unitSystem.grainsPerPound();
        newOunces = (int) Math.floor(rem2 * unitSystem.ouncesPerGrain());
        rem3 = rem2 - newOunces * unitSystem.grainsPerOunce();
        newDrams = (int) Math.floor(rem3 * unitSystem.dramsPerGrain());
        rem4 = rem3 - newDrams * unitSystem.grainsPerDram();
        newGrains = rem4;

        this.tons += newTons;
        this.pounds += newPounds;
        this.ounces += newOunces;
        this.drams += newDrams;
        this.grains += newGrains;
        return this;
    }

    public PoundWeight build() {
        normalize();
        return new PoundWeight(unitSystem, tons, pounds, ounces, drams, grains);
    }

    public PoundWeight buildWithUnits(EnumSet<WeightUnit> units, @Nullable EnumSet<FormatFlag> formatFlags) {
        normalizeTo(units, formatFlags);
        return new PoundWeight(unitSystem, tons, pounds, ounces, drams, grains);
    }
}
