package unnamed;

public class EnumSwitchMaps3 {
	public static final int[] $SwitchMap$unnamed$BloodsugarRating = new int[BloodsugarRating.values().length];
	public static final int[] $SwitchMap$unnamed$ActivityImpactType;

	static {
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarRating.MUCH_TOO_LOW.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarRating.TOO_LOW.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarRating.GOOD.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarRating.TOO_HIGH.ordinal()] = 4;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$BloodsugarRating[BloodsugarRating.MUCH_TOO_HIGH.ordinal()] = 5;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		$SwitchMap$unnamed$ActivityImpactType = new int[ActivityImpactType.values().length];
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActivityImpactType.BOLUS_INSULIN.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActivityImpactType.CORRECTION_INSULIN.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActivityImpactType.PUMP_BOLUS_INSULIN.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActivityImpactType.PUMP_CORRECTION_INSULIN.ordinal()] = 4;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActivityImpactType.SPORTS.ordinal()] = 5;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActivityImpactType.CARBOHYDRATE_SUPPLY.ordinal()] = 6;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActivityImpactType.BASIS_INSULIN.ordinal()] = 7;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ActivityImpactType[ActivityImpactType.PUMP_BASIS_INSULIN.ordinal()] = 8;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
	}
}
