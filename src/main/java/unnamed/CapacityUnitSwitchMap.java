/*
 * Maps each CapacityUnit ordinal to a case number. LITER is 1 and MILLILITER is 2. From 3 on, each
 * US unit is followed by its imperial twin, from GALLON 3 and GALLON_IMPERIAL 4 through MINIM 17
 * and MINIM_IMPERIAL 18. AUTOMATIC is 19, and any unlisted constant stays 0.
 */
package unnamed;

import com.bralatia.base.units.CapacityUnit;

/** Ordinal lookup table for switches over {@link CapacityUnit}. */
public class CapacityUnitSwitchMap {
    /**
     * Sized from values().length, so indexing by any ordinal of the loaded enum stays in range,
     * even if constants were added.
     */
    public static final int[] $SwitchMap$com$bralatia$base$units$CapacityUnit = new int[CapacityUnit.values().length];

    static {
        // Each assignment catches NoSuchFieldError on its own. A constant that no longer exists
        // then leaves its slot 0, and the remaining entries are still filled.
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.LITER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.MILLILITER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // In this table US and imperial variants alternate, so a US unit n has its imperial
            // twin at n+1. For example, PINT 7 pairs with PINT_IMPERIAL 8. These numbers differ
            // from CapacityUnitSystemSwitchMap, where GALLON_IMPERIAL is 11, not 4, so a case
            // number is only meaningful against its own table.
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.GALLON.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.GALLON_IMPERIAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.QUART.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.QUART_IMPERIAL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.PINT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.PINT_IMPERIAL.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.CUP.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.CUP_IMPERIAL.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.GILL.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.GILL_IMPERIAL.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.FLUID_OUNCE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.FLUID_OUNCE_IMPERIAL.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.FLUID_DRAM.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.FLUID_DRAM_IMPERIAL.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.MINIM.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.MINIM_IMPERIAL.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            // AUTOMATIC gets the last number, 19, which is the same value the other capacity table
            // gives it.
            $SwitchMap$com$bralatia$base$units$CapacityUnit[CapacityUnit.AUTOMATIC.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
    }
}
