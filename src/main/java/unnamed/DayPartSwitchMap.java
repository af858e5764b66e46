/*
 * Maps each DayPart ordinal to a case number: MORNING to 1, NOON to 2, EVENING to 3, NIGHT to 4
 * and ALL_DAY to 5. Switch code uses this table by indexing it with an ordinal.
 */
package unnamed;

import com.bralatia.diabetescoach.diabetes.DayPart;

public class DayPartSwitchMap {
	public static final int[] $SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart = new int[DayPart.values().length];

	static {
		// Each entry is guarded by its own try, so a constant missing at run time leaves its slot
		// at 0 while the remaining entries are still filled.
		try {
			$SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.MORNING.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.NOON.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.EVENING.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.NIGHT.ordinal()] = 4;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.ALL_DAY.ordinal()] = 5;
		} catch (java.lang.NoSuchFieldError ignored) {
		}
	}
}
