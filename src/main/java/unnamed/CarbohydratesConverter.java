package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.base.units.CarbohydratesUnit;

/**
 * Converts carbohydrate amounts between the stored grams and the user's carbohydrate unit.
 */
public final class CarbohydratesConverter {

	private CarbohydratesConverter() {
	}

	/** Stored grams to an amount in the unit. */
	public static double fromStorage(double grams, @NonNull CarbohydratesUnit unit, @NonNull UnitSystem units) {
		return unit.fromCarbohydrateGrams(grams, units);
	}

	/** An amount in the unit to stored grams. */
	public static double toStorage(double amount, @NonNull CarbohydratesUnit unit, @NonNull UnitSystem units) {
		return unit.toCarbohydrateGrams(amount, units);
	}
}
