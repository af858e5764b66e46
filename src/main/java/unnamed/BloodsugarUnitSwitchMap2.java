/*
 * Maps each BloodsugarUnit ordinal to a fixed case number from 1 to 3, so that switch code can
 * index this array by ordinal. Any slot without an assignment stays 0.
 */
package unnamed;

import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;

public class BloodsugarUnitSwitchMap2 {
	public static final int[] $SwitchMap$com$bralatia$diabetescoach$diabetes$BloodsugarUnit = new int[BloodsugarUnit
			.values().length];

	static {
		// Each assignment has its own try, so a constant missing at run time leaves only its own
		// slot at 0 and does not stop the other assignments.
		try {
			$SwitchMap$com$bralatia$diabetescoach$diabetes$BloodsugarUnit[BloodsugarUnit.MILLI_GRAM_PER_DECILITER
					.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$bralatia$diabetescoach$diabetes$BloodsugarUnit[BloodsugarUnit.MILLI_MOL_PER_LITER
					.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$bralatia$diabetescoach$diabetes$BloodsugarUnit[BloodsugarUnit.GRAM_PER_LITER
					.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
	}
}
