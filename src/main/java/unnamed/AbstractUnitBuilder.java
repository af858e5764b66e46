package unnamed;

import android.support.annotation.Nullable;

import com.bralatia.base.units.UnitSystemUnit;

import java.util.EnumSet;

public abstract class AbstractUnitBuilder <
		T extends Enum<T> & UnitSystemUnit<T, T>,
		M extends UnitMeasure<T, M, B>,
		B extends AbstractUnitBuilder<T, M, B>
	> {

	/** The unit system, for converting */
	public final UnitSystem unitSystem;
	protected final Class<T> unitClass;

	/**
	 * Creates a new instance
	 * @param unitSystem the unit system
	 * @param unitClass the unit class
	 */
	public AbstractUnitBuilder(final UnitSystem unitSystem, final Class<T> unitClass) {
		this.unitSystem = unitSystem;
		this.unitClass = unitClass;
	}

	/**
	 * Convenience method to create a new unit builder instance from a measure.
	 * @param value the measure value
	 * @param unitClass the unit class
	 */
	public AbstractUnitBuilder(final M value, final Class<T> unitClass) {
		this.unitSystem = value.system;
		this.unitClass = unitClass;
	}

	/**
	 * Carries the amount of every unit that is not in the provided set down to the next unit in the chain.
	 * @param units the set of units to keep
	 * @return <code>this</code> instance, for method chaining
	 */
	B keepOnlyUnits(final EnumSet<T> units) {
		if (units.isEmpty()) {
			return self();
		}

		T unit = unitSystem.findSecondaryUnit(unitClass);
		do {
			// For units not in the set, carry down the amount to the next unit
			if (!units.contains(unit)) {
				carryUnitDown(unit);
			}
			unit = UnitChain.nextUnit(unit);
		} while (unit != null);

		return self();
	}

	/**
	 * Carries the value of the provided unit down to the next-lower unit, if it is not the
	 * lowest unit in the chain.
	 * @param unit the unit to carry down
	 */
	B carryUnitDown(final T unit) {
		final T lowerUnit = UnitChain.nextUnit(unit);
		if (lowerUnit == null) {
			return self();
		}

		if (UnitChain.isBaseUnit(unit)) {
			// Has fraction value - carry over to next unit
			final double fraction = getAmount(unit);
			if (fraction > 0.0d) {
				setAmount(lowerUnit, (int) Math.round(unit.convert(lowerUnit, fraction)));
				setFraction(0.0d);
			}
		}
		else {
			// Has only integer value - carry over to next unit
			final int amount = getWholeAmount(unit);

			if (amount > 0) {
				setAmount(lowerUnit, (int) Math.round(unit.convert(lowerUnit, amount)));
				setWholeAmount(unit, 0);
			}
		}

		return self();
	}

	/**
	 * Normalizes each unit to hold the highest integer amount possible for each tier,
	 * adding any excess or sub unit amount to the next unit in the chain.
	 * Does nothing if this builder is configured with only one unit.
	 * @return <code>this</code>, for method chaining
	 */
	public B normalize() {

		// Convert first unit fractional to the next unit
		final T sourceUnit = unitSystem.findSecondaryUnit(unitClass);
		final T targetUnit = UnitChain.nextUnit(sourceUnit);
		if (targetUnit == null) {
			return self();
		}

		double fractionValue = getAmount(sourceUnit);

		if (fractionValue > 0.0d) {
			setAmount(targetUnit, (int) Math.floor(sourceUnit.convert(targetUnit, fractionValue)));
			fractionValue = fractionValue % targetUnit.convert(sourceUnit, 1.0d);
			setFraction(fractionValue);
		}

		// walk through units, and normalize each unit with integer values
		T fromUnit = targetUnit;
		T toUnit = UnitChain.nextUnit(targetUnit);
		while (toUnit != null) {
			int intValue = getWholeAmount(fromUnit);
			if (intValue > 0) {
				setAmount(toUnit, (int) Math.floor(fromUnit.convert(toUnit, intValue)));
				intValue = (int) Math.floor(intValue % toUnit.convert(fromUnit, 1.0d));
				setWholeAmount(fromUnit, intValue);
			}
			fromUnit = toUnit;
			toUnit = UnitChain.nextUnit(toUnit);
		}

		return self();
	}

	/**
	 * Normalizes this builder's unit chain to the provided units, using the provided flags as
	 * hints to determine the action to take - if the flag set contains
	 * {@link FormatFlag#MULTI_UNIT_FLOATING_POINT_VALUES},
	 * every primary unit that follows a unit in the set is kept as well.
	 * All amounts of units that are not kept are carried down to the next unit.
	 *
	 * @param units the set of units to keep
	 * @param formatFlags format flags
	 * @return <code>this</code> instance, for method chaining
	 */
	public B normalizeTo(final EnumSet<T> units, @Nullable final EnumSet<FormatFlag> formatFlags) {

		// Handle the MULTI_UNIT_FLOATING_POINT_VALUES flag - also keep the primary units following a kept unit
		EnumSet<T> expandedUnits = units.clone();

		final boolean fractionsForPrimaryOnly = (formatFlags != null)
				&& formatFlags.contains(FormatFlag.MULTI_UNIT_FLOATING_POINT_VALUES);
		if (fractionsForPrimaryOnly) {
			// Pull all primary units following a kept unit into the set
			T unit = this.unitSystem.findPrimaryUnit(unitClass);
			T previousUnit = unit;
			do {
				if (units.contains(previousUnit)) {
					expandedUnits.add(unit);
				}
				previousUnit = unit;
				unit = UnitChain.nextUnit(unit);
			} while (unit != null);
		}

		final T firstUnit = this.unitSystem.findSecondaryUnit(unitClass);
		final T lastUnit = UnitChain.nextUnit(firstUnit);
		if (lastUnit == null) {
			return self(); // Nothing to format
		}

		// 1. Convert all values to the most detailed, single unit - or, the first unit in the chain
		// Convert first unit fractional and integer values to lastUnit
		T unit = lastUnit;
		do {
			if (expandedUnits.contains(unit)) {

				// 1.a: Fractional
				double fractionValue = getAmount(firstUnit);

				if (fractionValue > 0.0d) {
					setAmount(unit, (int) Math.floor(firstUnit.convert(unit, fractionValue)));
					fractionValue = fractionValue % unit.convert(firstUnit, 1.0d);
					setFraction(fractionValue);
				}

				// 1.b walk through units, and normalize each unit with integer values
				T fromUnit = lastUnit;
				T toUnit = UnitChain.nextUnit(fromUnit);
				while (toUnit != null) {
					int intValue = getWholeAmount(fromUnit);
					if (intValue > 0) {
						setAmount(toUnit, (int) Math.floor(fromUnit.convert(toUnit, intValue)));
						intValue = (int) Math.floor(intValue % toUnit.convert(fromUnit, 1.0d));
						setWholeAmount(fromUnit, intValue);
					}
					fromUnit = UnitChain.nextUnit(fromUnit);
					if (fromUnit == null) {
						break;
					}
					do {
						toUnit = UnitChain.nextUnit(toUnit);
						if (toUnit == null) {
							keepOnlyUnits(expandedUnits);
							return self();
						}
					} while (!expandedUnits.contains(toUnit));
				}

				break; // stop when fraction and int values are normalized to lastUnit
			}
			unit = UnitChain.nextUnit(unit);
		} while (unit != null);

		keepOnlyUnits(expandedUnits);
		return self();
	}

	public abstract M toUnitValue(final EnumSet<T> units, @Nullable final EnumSet<FormatFlag> formatFlags);
	public abstract double getAmount(T unit);
	public abstract int getWholeAmount(T unit);
	public abstract B setAmount(T unit, int value);
	public abstract B setWholeAmount(T unit, int value);
	public abstract B setFraction(double value);
	public abstract B setTotalValue(double value);
	public abstract B self();
}
