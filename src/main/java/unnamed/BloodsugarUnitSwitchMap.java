/*
 * Lookup table from each BloodsugarUnit constant's ordinal to a case number, 1 to 3, used to
 * switch on the unit.
 */
package unnamed;

import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;

public class BloodsugarUnitSwitchMap {
    /**
     * Sized to the enum; any slot not set below stays 0.
     */
    public static final int[] $SwitchMap$com$bralatia$diabetescoach$diabetes$BloodsugarUnit = new int[BloodsugarUnit.values().length];

    static {
        // Separate tries keep one missing constant from skipping the others.
        try {
            $SwitchMap$com$bralatia$diabetescoach$diabetes$BloodsugarUnit[BloodsugarUnit.MILLI_MOL_PER_LITER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$diabetescoach$diabetes$BloodsugarUnit[BloodsugarUnit.GRAM_PER_LITER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$diabetescoach$diabetes$BloodsugarUnit[BloodsugarUnit.MILLI_GRAM_PER_DECILITER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
