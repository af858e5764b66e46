package unnamed;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.EnergyUnit;
import com.bralatia.base.units.WeightUnit;

/**
 * A utility class for handling unit conversions.
 */
public final class UnitConversions {

	/**
	 * Converts a carbohydrates value expressed in the shown {@link CarbohydratesUnit} type to grams.
	 * @param value the carbohydrates value to convert
	 * @param unit the type of unit to convert
	 * @param unitSystem the unit system, used to determine what type of unit to current weight unit is set to
	 * @return the value expressed in grams
	 */
	public static double carbohydrateUnitsToGrams(
			final double value,
			final CarbohydratesUnit unit,
			final UnitSystem unitSystem) {

		final double grams;

		switch (unit) {
			case BREAD_UNIT:
				grams = value * 12;
				break;
			case CARBOHYDRATE_UNIT:
				grams = value * 10;
				break;
			case MEALY_EQUIVALENTS:
				grams = value * 25;
				break;
			case MILK_EQUIVALENTS:
				grams = value * 10;
				break;
			case FRUIT_EQUIVALENTS:
				grams = value * 15;
				break;
			case WEIGHT:
				grams = weightToGrams(value, unitSystem.getSmallWeightUnit());
				break;
			default:
				throw new IllegalStateException("Unexpected carbohydrates unit " + unit);
		}
		return grams;
	}

	/**
	 * Converts a carbohydrates value expressed in grams to the selected the
	 * target {@link CarbohydratesUnit} type.
	 * @param value the carbohydrates value to convert
	 * @param unit the type of unit to convert
	 * @param unitSystem the unit system, used to determine what type of unit to current weight unit is set to
	 * @return the value expressed in the target unit
	 */
	public static double gramsToCarbohydrateUnits(
			final double value,
			final CarbohydratesUnit unit,
			final UnitSystem unitSystem) {

		final double convertedValue;

		switch (unit) {
			case BREAD_UNIT:
				convertedValue = value / 12;
				break;
			case CARBOHYDRATE_UNIT:
				convertedValue = value / 10;
				break;
			case MEALY_EQUIVALENTS:
				convertedValue = value / 25;
				break;
			case MILK_EQUIVALENTS:
				convertedValue = value / 10;
				break;
			case FRUIT_EQUIVALENTS:
				convertedValue = value / 15;
				break;
			case WEIGHT:
				convertedValue = gramsToWeight(value, unitSystem.getSmallWeightUnit());
				break;
			default:
				throw new IllegalStateException("Unexpected carbohydrates unit " + unit);
		}
		return convertedValue;
	}

	/**
	 * Converts a weight expressed in grams to the provided {@link WeightUnit}.
	 * @param grams the weight expressed in grams
	 * @param toUnit the weight unit
	 * @return the equivalent weight
	 */
	public static double gramsToWeight(final double grams, final WeightUnit toUnit) {

		final double weight;

		switch (toUnit) {
			case KILOGRAM:
				weight = grams / 1000d;
				break;
			case GRAM:
				weight = grams;
				break;
			case MILLIGRAM:
				weight = grams * 1000d;
				break;
			case MICROGRAM:
				weight = grams * 1000000d;
				break;
			case TON:
				weight = grams / 907184.74d;
				break;
			case POUND:
				weight = grams / 453.59237d;
				break;
			case OUNCE:
				weight = grams / 28.349523125d;
				break;
			case DRAM:
				weight = grams / 1.7718451953125d;
				break;
			case GRAIN:
				weight = grams / 0.06479891d;
				break;
			case TON_IMPERIAL:
				weight = grams / 1016046.9088d;
				break;
			case POUND_IMPERIAL:
				weight = grams / 453.59237d;
				break;
			case OUNCE_IMPERIAL:
				weight = grams / 28.349523125d;
				break;
			case DRAM_IMPERIAL:
				weight = grams / 1.7718451953125d;
				break;
			case GRAIN_IMPERIAL:
				weight = grams / 0.06479891d;
				break;
			default:
				throw new IllegalStateException("Unexpected weight unit " + toUnit);
		}

		return weight;
	}

	/**
	 * Converts a weight expressed in the provided {@link WeightUnit} to grams
	 * @param weight the weight to convert
	 * @param fromUnit the currently-loaded weight unit
	 * @return the weight value re-expressed in grams
	 */
	public static double weightToGrams(final double weight, final WeightUnit fromUnit) {
		final double grams;

		switch (fromUnit) {
			case KILOGRAM:
				grams = weight * 1000d;
				break;
			case GRAM:
				grams = weight;
				break;
			case MILLIGRAM:
				grams = weight / 1000d;
				break;
			case MICROGRAM:
				grams = weight / 1000000d;
				break;
			case TON:
				grams = weight * 907184.74d;
				break;
			case POUND:
				grams = weight * 453.59237d;
				break;
			case OUNCE:
				grams = weight * 28.349523125d;
				break;
			case DRAM:
				grams = weight * 1.7718451953125d;
				break;
			case GRAIN:
				grams = weight * 0.06479891d;
				break;
			case TON_IMPERIAL:
				grams = weight * 1016046.9088d;
				break;
			case POUND_IMPERIAL:
				grams = weight * 453.59237d;
				break;
			case OUNCE_IMPERIAL:
				grams = weight * 28.349523125d;
				break;
			case DRAM_IMPERIAL:
				grams = weight * 1.7718451953125d;
				break;
			case GRAIN_IMPERIAL:
				grams = weight * 0.06479891d;
				break;
			default:
				throw new IllegalStateException("Unexpected weight unit " + fromUnit);
		}

		return grams;
	}

	// Provided energy value is in kilojoules; converted to kilocalories if requested
	public static int toEnergyUnitInt(final int calories, final EnergyUnit energyUnit) {
		int energy = calories;

		if (energyUnit == EnergyUnit.KILO_CALORIES) {
			energy = Math.round(calories * 0.239f);
		}
		return energy;
	}

	// Provided energy value is in kilojoules; converted to kilocalories if requested
	public static double toEnergyUnit(final double calories, final EnergyUnit energyUnit) {
		double energy = calories;

		if (energyUnit == EnergyUnit.KILO_CALORIES) {
			energy = calories * 0.239d;
		}
		return energy;
	}
}
