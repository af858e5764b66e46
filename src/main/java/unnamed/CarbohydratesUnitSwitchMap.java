/*
 * Maps CarbohydratesUnit ordinals to case numbers 1 to 6, in this order: BREAD_UNIT,
 * CARBOHYDRATE_UNIT, MEALY_EQUIVALENTS, MILK_EQUIVALENTS, FRUIT_EQUIVALENTS, WEIGHT. Any other
 * constant stays 0.
 */
package unnamed;

import com.bralatia.base.units.CarbohydratesUnit;

/** Ordinal lookup table for switches over {@link CarbohydratesUnit}. */
public class CarbohydratesUnitSwitchMap {
    /**
     * Sized from values().length, so lookups by the ordinal of any loaded constant cannot go out
     * of bounds.
     */
    public static final int[] $SwitchMap$com$bralatia$base$units$CarbohydratesUnit = new int[CarbohydratesUnit.values().length];

    static {
        // Each entry catches NoSuchFieldError, so a missing constant leaves its slot 0 while the
        // rest are still set.
        try {
            $SwitchMap$com$bralatia$base$units$CarbohydratesUnit[CarbohydratesUnit.BREAD_UNIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CarbohydratesUnit[CarbohydratesUnit.CARBOHYDRATE_UNIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CarbohydratesUnit[CarbohydratesUnit.MEALY_EQUIVALENTS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CarbohydratesUnit[CarbohydratesUnit.MILK_EQUIVALENTS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CarbohydratesUnit[CarbohydratesUnit.FRUIT_EQUIVALENTS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CarbohydratesUnit[CarbohydratesUnit.WEIGHT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
