/*
 * Maps AlcoholLevelUnit ordinals to case numbers: THOUSANDTH to 1, PERCENT to 2, and any other
 * constant keeps the default 0.
 */
package unnamed;

import com.bralatia.base.units.AlcoholLevelUnit;

/** Ordinal lookup table for switches over {@link AlcoholLevelUnit}. */
public class AlcoholLevelUnitSwitchMap {
    public static final int[] $SwitchMap$com$bralatia$base$units$AlcoholLevelUnit = new int[AlcoholLevelUnit.values().length];

    static {
        // Each entry catches NoSuchFieldError on its own, so a constant missing from the loaded
        // enum leaves its slot 0 without stopping later entries.
        try {
            $SwitchMap$com$bralatia$base$units$AlcoholLevelUnit[AlcoholLevelUnit.THOUSANDTH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$AlcoholLevelUnit[AlcoholLevelUnit.PERCENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
