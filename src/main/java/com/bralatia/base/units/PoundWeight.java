/*
 * Holds a US or Imperial weight as whole tons, pounds, ounces and drams plus fractional grains, in
 * final fields. Static factories split a pound amount into those parts through create, or hand a
 * string to UnitChain, which builds the PoundWeight. getTotalGrams recombines the parts using the
 * system's per-unit gram sizes. The nested Builder keeps mutable counts that can be assigned,
 * added, or split from a gram or grain total. build and buildWithUnits run the inherited
 * normalization before copying the counts into a new PoundWeight.
 */
package com.bralatia.base.units;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.EnumSet;
import java.util.HashMap;

import unnamed.AbstractUnitBuilder;
import unnamed.FormatFlag;
import unnamed.MeasureKind;
import unnamed.UnitChain;
import unnamed.UnitMeasure;
import unnamed.UnitSystem;
import unnamed.WeightUnits;

/**
 * Imperial or US weight, split into tons, pounds, ounces, drams and grains.
 */
public class PoundWeight extends UnitMeasure {
    /**
     * Counts per unit as chosen by create or a Builder; units left out of the requested set stay
     * zero.
     */
    final int tons, pounds, ounces, drams;
    final double grains;

    /**
     * Divides by the system's grams per pound and splits into every unit of that system; any
     * system other than IMPERIAL or US throws IllegalArgumentException.
     */
    public static PoundWeight ofValue(double weight, UnitSystem unitSystem) {
        switch (unitSystem) {
        case IMPERIAL:
            return ofImperialPoundsAllUnits(weight / unitSystem.getGramsPerPound());
        case US:
            return ofUsPoundsAllUnits(weight / unitSystem.getGramsPerPound());
        default:
            throw new IllegalArgumentException("SI pounds not implemented");
        }
    }

    /**
     * Unlike ofValue, weight goes on unchanged to the per-system factory, which does its own
     * division.
     */
    public static PoundWeight ofUnits(double weight, UnitSystem unitSystem, EnumSet<WeightUnit> units) {
        switch (unitSystem) {
        case IMPERIAL:
            return ofImperialPounds(weight, units);
        case US:
            return ofUsPounds(weight, units);
        default:
            throw new IllegalArgumentException("SI pounds not implemented");
        }
    }

    /**
     * Divides by the fixed 453.59237 rather than by the system's getGramsPerPound, then splits
     * into only the requested units.
     */
    public static PoundWeight ofUsPounds(double grams, EnumSet<WeightUnit> units) {
        return create(grams / 453.59237, UnitSystem.US, units);
    }

    public static PoundWeight ofUsPoundsAllUnits(double poundsUs) {
        return create(poundsUs, UnitSystem.US, WeightUnit.usUnits);
    }

    public static PoundWeight ofImperialPounds(double grams, EnumSet<WeightUnit> units) {
        return create(grams / 453.59237, UnitSystem.IMPERIAL, units);
    }

    public static PoundWeight ofImperialPoundsAllUnits(double poundsImperial) {
        return create(poundsImperial, UnitSystem.IMPERIAL, WeightUnit.imperialUnits);
    }

    // Splits an amount in pounds into the given units; unused units stay zero.
    private static PoundWeight create(double rawPounds, UnitSystem system, EnumSet<WeightUnit> units) {
        // Whole pounds before tons are taken out. For example, rawPounds 2.5 gives left 2.
        int left = (int) Math.floor(rawPounds);

        WeightUnits weightUnits = new WeightUnits(system);

        int newTons, newPounds, newOunces, newDrams;
        double newGrains;
        // Tons are taken only when the ton unit is requested. For left 2 and a poundsPerTon above
        // 2, this floors to 0.
        if (units.contains(weightUnits.ton)) {
            newTons = (int)Math.floor((double)left / system.getPoundsPerTon());
        } else {
            newTons = 0;
        }
        // Pounds already held in the tons. These are subtracted whether or not pounds are
        // requested, so they never reach the ounces.
        int extraPounds = (int)(newTons * system.getPoundsPerTon());
        // Without the pound unit, newPounds is 0 and the whole pounds stay in frac below. For
        // example, rawPounds 2.5 then gives frac 2.5 and rawOz 40.0.
        if (units.contains(weightUnits.pound)) {
            newPounds = (left - extraPounds);
        } else {
            newPounds = 0;
        }
        // The part of rawPounds not held in tons or pounds. With all units and rawPounds 2.5, this
        // is 0.5, so rawOz becomes 8.0.
        double frac = rawPounds - newPounds - extraPounds;
        double rawOz = (units.contains(weightUnits.ounce)) ? (frac * 16.0) : 0.0d;
        // When drams are requested, ounces are floored so the remainder can move down to drams.
        if (units.contains(weightUnits.dram)) {
            newOunces = (int) Math.floor(rawOz);
            if (Math.abs(rawOz - newOunces) < 0.1) {
                newOunces = (int) Math.round(rawOz);
            }
        } else {
            // With no dram unit, ounces are rounded to the nearest whole; for example, 7.6 gives
            // 8. When ounces are not requested, rawOz is 0 and this yields 0.
            newOunces = (int) Math.round(rawOz);
        }
        // Removes the ounces taken, scaled by the system's getGrainsFactor, leaving the remainder
        // for drams.
        frac = frac - newOunces * system.getGrainsFactor();
        double rawDrams = (units.contains(weightUnits.dram)) ? (frac * 256.0) : 0.0d;
        // Follows the same rule as ounces: drams are floored when grains will take the remainder,
        // and rounded otherwise.
        if (units.contains(weightUnits.grain)) {
            newDrams = (int)Math.floor(rawDrams);
            if (Math.abs(rawDrams - newDrams) < 0.1) {
                newDrams = (int) Math.round(rawDrams);
            }
        } else {
            newDrams = (int) Math.round(rawDrams);
        }
        frac = frac - newDrams * system.getGrainsPerOunceFactor();

        // Grains keep their fraction and are not floored. They are 0 when the grain unit is not
        // requested.
        newGrains = (units.contains(weightUnits.grain)) ? (frac * 7000.0) : 0.0d;
        return new PoundWeight(system, newTons, newPounds, newOunces, newDrams, newGrains);
    }

    @Nullable
    public static PoundWeight parse(Context context, @Nullable String weight, UnitSystem unitSystem) {
        // Parses with the system's base weight unit and common unit set; the result may be null.
        return UnitChain.parse(context, weight,
                unitSystem.getBaseWeightUnit(),
                unitSystem,
                unitSystem.getCommonWeightUnits(),
                PoundWeight.class);
    }

    @Nullable
    public static PoundWeight parseWithUnits(@Nullable String weightStr, WeightUnit baseUnit,
                                             UnitSystem unitSystem,
                                             EnumSet<WeightUnit> units,
                                             @Nullable EnumSet<FormatFlag> formatFlags,
                                             @Nullable HashMap<String,WeightUnit> keywords,
                                             @Nullable HashMap<String,WeightUnit> alternativeKeywords) {
        return UnitChain.parseWithUnits(weightStr, baseUnit, unitSystem, units, formatFlags, keywords,
                alternativeKeywords, PoundWeight.class);
    }

    /**
     * Stores the counts as given, with no range check or normalization.
     */
    public PoundWeight(UnitSystem system, int tons, int pounds, int ounces, int drams, double grains) {
        super(system, MeasureKind.WEIGHT);
        this.tons = tons;
        this.pounds = pounds;
        this.ounces = ounces;
        this.drams = drams;
        this.grains = grains;
    }

    @Override
    public EnumSet<WeightUnit> getUnits() {
        return system.getWeightUnitSet();
    }

    /**
     * Grains are truncated by the int cast, so 3.9 grains gives 3. Builder.getIntAmount rounds
     * instead, giving 4.
     */
    public int getIntValue(WeightUnit unit) {
        switch (unit) {
            case TON: case TON_IMPERIAL: return this.tons;
            case POUND: case POUND_IMPERIAL: return this.pounds;
            case OUNCE: case OUNCE_IMPERIAL: return this.ounces;
            case DRAM: case DRAM_IMPERIAL: return this.drams;
            // Both the US and the Imperial constant of each unit map to the same field.
            case GRAIN: case GRAIN_IMPERIAL: return (int)this.grains;
            default:
                throw new IllegalArgumentException("Unexpected unit " + unit);
        }
    }
    /**
     * Same mapping as getIntValue, but grains are returned with their fraction.
     */
    public double getDoubleValue(WeightUnit unit) {
        switch (unit) {
            case TON: case TON_IMPERIAL: return this.tons;
            case POUND: case POUND_IMPERIAL: return this.pounds;
            case OUNCE: case OUNCE_IMPERIAL: return this.ounces;
            case DRAM: case DRAM_IMPERIAL: return this.drams;
            case GRAIN: case GRAIN_IMPERIAL: return this.grains;
            default:
                throw new IllegalArgumentException("Unexpected unit " + unit);
        }
    }

    public int getPounds() {
        return pounds;
    }

    public double getKilograms() {
        return getTotalGrams() * 0.0010000000474974513;
    }

    /**
     * Sums each count times the system's per-unit gram size. A count that is negative or above one
     * larger unit still adds in linearly.
     */
    public double getTotalGrams() {
        return system.getGramsPerTon() * tons + system.getGramsPerPound() * pounds + system.getGramsPerOunce() * ounces +
                system.getDramVolumeFactor() * drams + system.getGramsPerGrain() * this.grains;
    }

    @Override
    public PoundWeight getDefault() {
        return this;
    }

    @Override
    public PoundWeight.Builder convertTo(UnitMeasure weight) {
        // Casts the argument to PoundWeight, so any other UnitMeasure type throws
        // ClassCastException.
        return new PoundWeight.Builder((PoundWeight) weight);
    }

    /**
     * getFactor and getOrder expose the per-unit counts, as a double and as an int, to the
     * UnitMeasure callers.
     */
    @Override
    public double getFactor(Enum unit) {
        return getDoubleValue((WeightUnit) unit);
    }

    @Override
    public int getOrder(Enum unit) {
        return getIntValue((WeightUnit) unit);
    }

    public static PoundWeight.Builder builder(UnitSystem unitSystem) {
        return new PoundWeight.Builder(unitSystem);
    }

    /**
     * The unit system is not compared, so US and Imperial weights with equal counts are equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PoundWeight)) return false;

        PoundWeight that = (PoundWeight) o;

        if (drams != that.drams) return false;
        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, which
        // matches the bit-based hashCode below.
        if (Double.compare(that.grains, grains) != 0) return false;
        if (ounces != that.ounces) return false;
        if (pounds != that.pounds) return false;
        if (tons != that.tons) return false;

        return true;
    }

    /**
     * Combines the same five fields that equals compares, with grains hashed from their raw bits.
     */
    public int hashCode() {
        int result;
        long temp;
        result = tons;
        result = 31 * result + pounds;
        result = 31 * result + ounces;
        result = 31 * result + drams;
        temp = Double.doubleToLongBits(grains);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public String toString() {
        // countPresent is inherited; a count of 0 gives the zero form without checking the fields
        // here.
        int count = countPresent();
        if (count == 0) {
            return "PoundWeight { zero }";
        } else {
            StringBuilder buf = new StringBuilder(10 * count + 16);
            buf.append("PoundWeight { ");
            // sp stays true until a part is written, so the separating space goes only between
            // parts. Parts that are zero or negative are skipped.
            boolean sp = true;
            if (tons > 0) {
                buf.append(tons).append(" to");
                sp = false;
            }
            if (pounds > 0) {
                if (!sp) {
                    buf.append(' ');
                }
                buf.append(pounds).append(" lb");
                sp = false;
            }
            if (ounces > 0) {
                if (!sp) {
                    buf.append(' ');
                }
                buf.append(ounces).append(" oz");
                sp = false;
            }
            if (drams > 0) {
                if (!sp) {
                    buf.append(' ');
                }
                buf.append(drams).append(" dr");
                sp = false;
            }
            if (grains > 0) {
                if (!sp) {
                    buf.append(' ');
                }
                buf.append(grains).append(" gr");
            }
            buf.append(" }");
            return buf.toString();
        }
    }

/**
 * Mutable counterpart of PoundWeight; each setter returns this so calls can be chained.
 */
public static class Builder extends AbstractUnitBuilder {
    private int tons, pounds, ounces, drams;
    private double grains;

    protected Builder(UnitSystem unitSystem) {
        super(unitSystem, WeightUnit.class);
        this.tons = 0;
        this.pounds = 0;
        this.ounces = 0;
        this.drams = 0;
        this.grains = 0.0d;
    }

    /**
     * Starts from the given weight's five counts; the superclass takes the weight itself.
     */
    protected Builder(PoundWeight weight) {
        super(weight, WeightUnit.class);
        this.tons = weight.tons;
        this.pounds = weight.pounds;
        this.ounces = weight.ounces;
        this.drams = weight.drams;
        this.grains = weight.grains;
    }

    public Builder self() {
        return this;
    }

    @Override
    public PoundWeight toUnitValue(EnumSet units, @Nullable EnumSet formatFlags) {
        return buildWithUnits(units, formatFlags);
    }

    @Override
    public double getAmount(Enum unit) {
        return getDoubleAmount((WeightUnit) unit);
    }

    @Override
    public int getWholeAmount(Enum unit) {
        return getIntAmount((WeightUnit) unit);
    }

    /**
     * Routes through addAmount, so the amount is added to the current count instead of replacing
     * it.
     */
    @Override
    public Builder setAmount(Enum unit, int amount) {
        return addAmount((WeightUnit) unit, amount);
    }

    /**
     * The cast picks the WeightUnit overload, which assigns the count rather than adding to it.
     */
    @Override
    public Builder setWholeAmount(Enum unit, int amount) {
        return setAmount((WeightUnit) unit, amount);
    }

    /**
     * Replaces only grains and leaves the other counts unchanged.
     */
    @Override
    public Builder setFraction(double grains) {
        return setGrainsExact(grains);
    }

    /**
     * Replaces all five counts by splitting the total in grains.
     */
    @Override
    public Builder setTotalValue(double grains) {
        return setWeightGrains(grains);
    }

    public int getIntAmount(WeightUnit unit) {
        switch (unit) {
            case TON: case TON_IMPERIAL: return this.tons;
            case POUND: case POUND_IMPERIAL: return this.pounds;
            case OUNCE: case OUNCE_IMPERIAL: return this.ounces;
            case DRAM: case DRAM_IMPERIAL: return this.drams;
            // Grains are rounded to the nearest whole; for example, 3.5 gives 4.
            case GRAIN: case GRAIN_IMPERIAL: return (int) Math.round(this.grains);
            default:
                throw new IllegalArgumentException("Unexpected weight unit " + unit);
        }
    }

    public double getDoubleAmount(WeightUnit unit) {
        switch (unit) {
            case TON: case TON_IMPERIAL: return this.tons;
            case POUND: case POUND_IMPERIAL: return this.pounds;
            case OUNCE: case OUNCE_IMPERIAL: return this.ounces;
            case DRAM: case DRAM_IMPERIAL: return this.drams;
            case GRAIN: case GRAIN_IMPERIAL: return this.grains;
            default:
                throw new IllegalArgumentException("Unexpected weight unit " + unit);
        }
    }

    public Builder setAll(int tons, int pounds, int ounces, int drams, double grains) {
        this.tons = tons;
        this.pounds = pounds;
        this.ounces = ounces;
        this.drams = drams;
        this.grains = grains;
        return this;
    }

    public Builder setAmount(WeightUnit unit, int amount) {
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
            // Metric units are converted to grains by the unit itself and replace only the grain
            // count.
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

    public Builder setGrainsExact(double grains) {
        this.grains = grains;
        return this;
    }

    public Builder addWeight(double grains) {
        return addWeightGrains(grains);
    }

    /**
     * Metric units are converted to grains and added; the other counts are unchanged.
     */
    public Builder addAmount(WeightUnit unit, int amount) {
        // A zero amount returns before the switch, so even an unexpected unit does not throw.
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
    public Builder setWeightSi(double gramsSi) {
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

        // Each stage floors the remainder times a system factor to get a whole count, then
        // subtracts that count times the unit's gram size and passes what is left on. Negative
        // input floors toward negative counts.
        newTons = (int) Math.floor(gramsSi * unitSystem.getPoundFactorAlt());
        rem = gramsSi - newTons * unitSystem.getGramsPerTon();
        newPounds = (int) Math.floor(rem * unitSystem.getOunceFactorBase());
        rem2 = rem - newPounds * unitSystem.getGramsPerPound();
        newOunces = (int) Math.floor(rem2 * unitSystem.getKilogramFactor());
        rem3 = rem2 - newOunces * unitSystem.getGramsPerOunce();
        newDrams = (int) Math.floor(rem3 * unitSystem.getGrainsPerGram());
        rem4 = rem3 - newDrams * unitSystem.getDramVolumeFactor();
        // The last remainder is scaled to grains without flooring, so grains keep any fraction.
        newGrains = rem4 * unitSystem.getGrainsPerGramAlt();

        this.tons = newTons;
        this.pounds = newPounds;
        this.ounces = newOunces;
        this.drams = newDrams;
        this.grains = newGrains;
        return this;
    }

    // Splits an amount in grains into tons, pounds, ounces, drams and the remaining grains.
    public Builder setWeightGrains(double totalGrains) {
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

        // Uses the same floor-and-subtract chain as setWeightSi, but measured in grains with the
        // system's grain-based factors.
        newTons = (int) Math.floor(totalGrains * unitSystem.getOunceFactorAlt());
        rem = totalGrains - newTons * unitSystem.getGrainsPerTon();
        newPounds = (int) Math.floor(rem * unitSystem.getDramFactorAlt());
        rem2 = rem - newPounds * unitSystem.getGrainsPerPound();
        newOunces = (int) Math.floor(rem2 * unitSystem.getGrainFactorAlt());
        rem3 = rem2 - newOunces * unitSystem.getSixteenthFactorBase();
        newDrams = (int) Math.floor(rem3 * unitSystem.getMicroTonFactor());
        rem4 = rem3 - newDrams * unitSystem.getMicroOunceFactor();
        // What remains after drams is already in grains, so it is used unscaled.
        newGrains = rem4;

        this.tons = newTons;
        this.pounds = newPounds;
        this.ounces = newOunces;
        this.drams = newDrams;
        this.grains = newGrains;
        return this;
    }

    // Like setWeightGrains, but adds the split amounts to the current ones.
    public Builder addWeightGrains(double totalGrains) {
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

        newTons = (int) Math.floor(totalGrains * unitSystem.getOunceFactorAlt());
        rem = totalGrains - newTons * unitSystem.getGrainsPerTon();
        newPounds = (int) Math.floor(rem * unitSystem.getDramFactorAlt());
        rem2 = rem - newPounds * unitSystem.getGrainsPerPound();
        newOunces = (int) Math.floor(rem2 * unitSystem.getGrainFactorAlt());
        rem3 = rem2 - newOunces * unitSystem.getSixteenthFactorBase();
        newDrams = (int) Math.floor(rem3 * unitSystem.getMicroTonFactor());
        rem4 = rem3 - newDrams * unitSystem.getMicroOunceFactor();
        newGrains = rem4;

        // Sums are not carried into larger units here, so a count can exceed one of the next unit
        // until normalization runs.
        this.tons += newTons;
        this.pounds += newPounds;
        this.ounces += newOunces;
        this.drams += newDrams;
        this.grains += newGrains;
        return this;
    }

    /**
     * normalize must run before the counts are read, or the new weight would copy them as they
     * were before normalizing.
     */
    public PoundWeight build() {
        normalize();
        return new PoundWeight(unitSystem, tons, pounds, ounces, drams, grains);
    }

    /**
     * Normalizes to the requested units and format flags before copying the counts.
     */
    public PoundWeight buildWithUnits(EnumSet<WeightUnit> units, @Nullable EnumSet<FormatFlag> formatFlags) {
        normalizeTo(units, formatFlags);
        return new PoundWeight(unitSystem, tons, pounds, ounces, drams, grains);
    }
}
}
