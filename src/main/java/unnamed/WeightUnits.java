/*
 * Picks the ton, pound, ounce, dram and grain constants of WeightUnit for one unit system once, at
 * construction, so callers read them as final fields: US takes the plain constants and IMPERIAL
 * their _IMPERIAL counterparts.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.base.units.WeightUnit;

/**
 * The ton, pound, ounce, dram and grain units of a US or imperial unit system.
 */
public class WeightUnits {
	public final WeightUnit ton;
	public final WeightUnit pound;
	public final WeightUnit ounce;
	public final WeightUnit dram;
	public final WeightUnit grain;

	public WeightUnits(@NonNull UnitSystem system) {
		switch (system) {
			case US:
				ton = WeightUnit.TON;
				pound = WeightUnit.POUND;
				ounce = WeightUnit.OUNCE;
				dram = WeightUnit.DRAM;
				grain = WeightUnit.GRAIN;
				break;
			case IMPERIAL:
				ton = WeightUnit.TON_IMPERIAL;
				pound = WeightUnit.POUND_IMPERIAL;
				ounce = WeightUnit.OUNCE_IMPERIAL;
				dram = WeightUnit.DRAM_IMPERIAL;
				grain = WeightUnit.GRAIN_IMPERIAL;
				break;
			default:
				// Any other system throws, so only US or IMPERIAL may be passed; the throw also
				// lets Java accept the final fields as assigned on every path that completes.
				throw new IllegalArgumentException("No pound weight units in " + system);
		}
	}
}
