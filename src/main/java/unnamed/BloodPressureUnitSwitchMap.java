/*
 * Holds a single entry: the MILLIMETER_HG ordinal maps to 1, and every other BloodPressureUnit
 * ordinal stays 0 from array initialization.
 */
package unnamed;

import com.bralatia.base.units.BloodPressureUnit;

/** Ordinal lookup table for switches over {@link BloodPressureUnit}. */
public class BloodPressureUnitSwitchMap {
    public static final int[] $SwitchMap$com$bralatia$base$units$BloodPressureUnit = new int[BloodPressureUnit.values().length];

    static {
        try {
            $SwitchMap$com$bralatia$base$units$BloodPressureUnit[BloodPressureUnit.MILLIMETER_HG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
