/*
 * Builds two ordinal-to-case tables for switch code. The first table maps BloodsugarLevel ordinals
 * from MUCH_TOO_LOW to MUCH_TOO_HIGH onto 1 through 5. The second maps eight ActionKind ordinals
 * onto 1 through 8. The field names refer to BloodsugarRating and ActivityImpactType, but the
 * arrays are sized and filled from BloodsugarLevel and ActionKind.
 */
package unnamed;

public class EnumSwitchMaps3 {
	public static final int[] $SwitchMap$unnamed$BloodsugarRating = new int[BloodsugarLevel.values().length];
	/**
	 * This final field is assigned in the static block only after the first table has been filled.
	 */
	public static final int[] $SwitchMap$unnamed$ActivityImpactType;

	static {
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarLevel.MUCH_TOO_LOW.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarLevel.TOO_LOW.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarLevel.GOOD.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarLevel.TOO_HIGH.ordinal()] = 4;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarLevel.MUCH_TOO_HIGH.ordinal()] = 5;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		// The array is sized to the number of ActionKind constants, so any constant not listed
		// below reads 0.
		$SwitchMap$unnamed$ActivityImpactType = new int[ActionKind.values().length];
		// Each try catches NoSuchFieldError for its own constant only, so one missing constant
		// leaves the others filled.
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActionKind.BOLUS_INSULIN.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActionKind.CORRECTION_INSULIN.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActionKind.PUMP_BOLUS_INSULIN.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActionKind.PUMP_CORRECTION_INSULIN.ordinal()] = 4;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActionKind.SPORTS.ordinal()] = 5;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActionKind.CARBOHYDRATE_SUPPLY.ordinal()] = 6;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActionKind.BASIS_INSULIN.ordinal()] = 7;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActionKind.PUMP_BASIS_INSULIN.ordinal()] = 8;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
	}
}
