/*
 * Maps FrequencyUnit ordinals to case numbers: HERTZ to 1, BEATS_PER_MINUTE to 2, and others to 0.
 * Each entry is guarded against NoSuchFieldError so the rest still load.
 */
package unnamed;

import com.bralatia.base.units.FrequencyUnit;

/** Ordinal lookup table for switches over {@link FrequencyUnit}. */
public class FrequencyUnitSwitchMap {
    public static final int[] $SwitchMap$com$bralatia$base$units$FrequencyUnit = new int[FrequencyUnit.values().length];

    static {
        try {
            $SwitchMap$com$bralatia$base$units$FrequencyUnit[FrequencyUnit.HERTZ.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$FrequencyUnit[FrequencyUnit.BEATS_PER_MINUTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
