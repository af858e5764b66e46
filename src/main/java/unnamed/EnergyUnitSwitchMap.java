/*
 * Maps EnergyUnit ordinals to case numbers: KILO_CALORIES to 1, KILO_JOULE to 2, and anything else
 * to 0. A per-entry NoSuchFieldError guard keeps going past absent constants.
 */
package unnamed;

import com.bralatia.base.units.EnergyUnit;

/** Ordinal lookup table for switches over {@link EnergyUnit}. */
public class EnergyUnitSwitchMap {
    public static final int[] $SwitchMap$com$bralatia$base$units$EnergyUnit = new int[EnergyUnit.values().length];

    static {
        try {
            $SwitchMap$com$bralatia$base$units$EnergyUnit[EnergyUnit.KILO_CALORIES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$EnergyUnit[EnergyUnit.KILO_JOULE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
