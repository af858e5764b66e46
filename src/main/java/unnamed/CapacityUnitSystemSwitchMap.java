/*
 * Holds two ordinal-to-case tables: one for CapacityUnit and one for UnitSystem. The capacity
 * table puts the metric units first (1–2), then all US units (3–10), then all imperial units
 * (11–18), and ends with AUTOMATIC at 19. The UnitSystem table numbers US 1, IMPERIAL 2 and SI 3.
 * Constants not listed stay 0.
 */
package unnamed;

import com.bralatia.base.units.CapacityUnit;

/** Ordinal lookup tables for switches over {@link CapacityUnit} and {@link UnitSystem}. */
public class CapacityUnitSystemSwitchMap {
    /**
     * The table is public and sized by CapacityUnit.values().length, so every ordinal is a valid
     * index.
     */
    public static final int[] $SwitchMap$com$bralatia$base$units$CapacityUnit = new int[CapacityUnit.values().length];
    /**
     * This table is package-private and final, and it is assigned exactly once, inside the static
     * block, after every capacity entry is in place.
     */
    static final int[] $SwitchMap$unnamed$UnitSystem;

    static {
        // Each entry catches NoSuchFieldError on its own, so an absent constant leaves 0 and does
        // not abort the initializer.
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.LITER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.MILLILITER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.GALLON.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // Here QUART is 4, while CapacityUnitSwitchMap gives it 5, because that table
            // interleaves the imperial units.
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.QUART.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.PINT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.CUP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.GILL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.FLUID_OUNCE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.FLUID_DRAM.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.MINIM.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            // Each imperial unit is its US counterpart plus 8, in the same order: GALLON 3 becomes
            // GALLON_IMPERIAL 11, and MINIM 10 becomes MINIM_IMPERIAL 18.
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.GALLON_IMPERIAL.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.QUART_IMPERIAL.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.PINT_IMPERIAL.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.CUP_IMPERIAL.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.GILL_IMPERIAL.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.FLUID_OUNCE_IMPERIAL.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.FLUID_DRAM_IMPERIAL.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.MINIM_IMPERIAL.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.AUTOMATIC.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        // The table is allocated here and not at its declaration, so the final field gets its
        // single assignment inside this initializer.
        $SwitchMap$unnamed$UnitSystem = new int[UnitSystem.values().length];
        try {
            // UnitSystem entries follow the same per-entry guard: US 1, IMPERIAL 2, SI 3.
            $SwitchMap$unnamed$UnitSystem[UnitSystem.US.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$UnitSystem[UnitSystem.IMPERIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$UnitSystem[UnitSystem.SI.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
