/*
 * Builds a table, indexed by BloodsugarLevel ordinal, that gives each level a case number from 1
 * to 6 for switch statements. The order is MUCH_TOO_HIGH, TOO_HIGH, GOOD, TOO_LOW, MUCH_TOO_LOW,
 * NO_MEASUREMENT.
 */
package unnamed;

/** Switch table from GlucoseLevel constants to case numbers. */
public class GlucoseLevelSwitchMap {
    /**
     * Sized to the enum at run time, so any level not listed below keeps 0, which matches no case.
     */
    public static final int[] $SwitchMap$unnamed$GlucoseLevel = new int[BloodsugarLevel.values().length];

    static {
        // Each entry is guarded on its own, so a missing constant only leaves its own entry at 0.
        try {
            $SwitchMap$unnamed$GlucoseLevel[BloodsugarLevel.MUCH_TOO_HIGH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$GlucoseLevel[BloodsugarLevel.TOO_HIGH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$GlucoseLevel[BloodsugarLevel.GOOD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$GlucoseLevel[BloodsugarLevel.TOO_LOW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$GlucoseLevel[BloodsugarLevel.MUCH_TOO_LOW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$GlucoseLevel[BloodsugarLevel.NO_MEASUREMENT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
