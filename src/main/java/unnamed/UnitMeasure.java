/*
 * Abstract base for a measure made of several units in one unit system. Subclasses supply the unit
 * set, each unit's factor and order, a default value and a converting builder. From these, the
 * base works out emptiness and the count of present units, converts between units, and sums a unit
 * with its chain parents that are left out. It can also rebuild a value restricted to chosen units
 * and format through UnitFormatter.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bralatia.base.units.ConvertibleUnit;
import com.bralatia.base.units.GallonCapacity;
import com.bralatia.base.units.PoundWeight;
import com.bralatia.base.units.UnitSystemUnit;

import java.util.EnumSet;

public abstract class UnitMeasure<T extends Enum<T> & UnitSystemUnit<T, T>, M extends UnitMeasure<T, M, B>, B extends AbstractUnitBuilder<T,M,B>> {

    public UnitSystem system;
    protected MeasureKind measure;

    public UnitMeasure(UnitSystem system, MeasureKind measure) {
        this.system = system;
        this.measure = measure;
    }

    public UnitSystem getSystem() {
        return system;
    }
    public boolean isEmpty() {
        for (T unit : getUnits()) {
            if (hasValue(unit)) {
                return false;
            }
        }
        return true;
    }

    public boolean isMissing(T unit) {
        return !this.hasValue(unit);
    }

    /**
     * A unit counts as present by different tests: a base unit needs a factor above 0.0, and any
     * other unit needs an order above 0. A base unit with factor 0 or below, or a non-base unit
     * with order 0 or below, counts as missing.
     */
    protected boolean hasValue(T unit) {
        return UnitChain.isBaseUnit(unit) && this.getFactor(unit) > 0.0
                || !UnitChain.isBaseUnit(unit) && this.getOrder(unit) > 0;
    }

    public abstract EnumSet<T> getUnits();
    /**
     * Counts units passing hasValue; format treats a count of 0 as a zero value.
     */
    public int countPresent() {
        int count = 0;
        for (T unit : getUnits()) {
            if (hasValue(unit)) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Casts both units to ConvertibleUnit and converts this value's factor for from into the to
     * unit; a unit type not implementing ConvertibleUnit throws ClassCastException.
     */
    public double convert(T from, T to) {
        return ((ConvertibleUnit) from).convert((ConvertibleUnit) to, getFactor(from));
    }

    public abstract double getFactor(T unit);
    public abstract int getOrder(T unit);

    /**
     * Returns 0.0 if unit is not in units. Otherwise it starts from unit's own factor and, for a
     * non-base unit, walks up UnitChain.nextUnit. Each parent not in units is converted into unit
     * and added, and the walk stops at the first parent in units or at null. Example: with chain
     * A→B→C and units {A, C}, the result is factor(A) plus B converted to A, while C keeps its own
     * amount.
     */
    public double sumTowards(T unit, EnumSet<T> units) {
        if (!units.contains(unit)) {
            return 0.0;
        }
        double factor = getFactor(unit);
        if (!UnitChain.isBaseUnit(unit)) {
            T parent = UnitChain.nextUnit(unit);
            while (parent != null && !units.contains(parent)) {
                factor += convert(parent, unit);
                parent = UnitChain.nextUnit(parent);
            }
        }

        return factor;
    }
    public abstract M getDefault();

    public abstract B convertTo(M convertTo);
    /**
     * A null or empty set, or one covering every unit, returns getDefault() unchanged. Otherwise
     * the default is converted through the builder, trimmed to units and rebuilt.
     */
    public M withUnits(@Nullable EnumSet<T> units) {
        if (units != null && !units.isEmpty() && !units.containsAll(this.getUnits())) {
            M target = this.getDefault();
            return this.convertTo(target).keepOnlyUnits(units).toUnitValue(units, null);
        }
        else {
            return this.getDefault();
        }
    }

    /**
     * Formats this value for the given unit with a default formatter.
     */
    public @Nullable String format(Context context, T unit, @Nullable EnumSet<T> omitUnits) {
        return this.format(context, unit, omitUnits, new UnitFormatter(context));
    }

    public @Nullable String format(Context context, T unit, @Nullable EnumSet<T> omitUnits, @Nullable EnumSet<FormatFlag> options) {
        // Null options become an empty flag set before building the formatter.
        return this.format(context, unit, omitUnits, new UnitFormatter(context, options != null ? options : EnumSet.noneOf(FormatFlag.class), null));
    }

    public @Nullable String format(Context context, T unit, @Nullable EnumSet<T> omitUnits, UnitFormatter formatter) {
        // With no unit present it formats 0.0 in the requested unit and ignores omitUnits;
        // otherwise the formatter renders every unit.
        return countPresent() == 0 ? formatter.formatDoubleUnit(0.0, unit) : formatter.format(this, unit, omitUnits);
    }

    /**
     * Only WEIGHT and CAPACITY have builders. Any other kind throws IllegalArgumentException, and
     * a null measure throws NullPointerException at the switch.
     */
    public static AbstractUnitBuilder<?, ?, ?> create(UnitSystem system, MeasureKind measure) {
        switch (measure) {
            case WEIGHT: return PoundWeight.builder(system);
            case CAPACITY: return GallonCapacity.newBuilder(system);

        }
        throw new IllegalArgumentException("Unexpected measure " + measure);
    }
}
