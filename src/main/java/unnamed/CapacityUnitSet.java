/*
 * Picks the eight customary capacity units, from gallon down to minim, for a given unit system.
 * IMPERIAL gets the imperial constants, and every other system falls to the default branch and
 * gets the plain constants.
 */
package unnamed;

import com.bralatia.base.units.CapacityUnit;

public class CapacityUnitSet {
    public final CapacityUnit gallon;
    public final CapacityUnit quart;
    public final CapacityUnit pint;
    public final CapacityUnit cup;
    public final CapacityUnit gill;
    public final CapacityUnit fluidOunce;
    public final CapacityUnit fluidDram;
    public final CapacityUnit minim;

    /**
     * Each final field is set in both branches, so an instance is fixed once built; a null system
     * throws NullPointerException at the switch.
     */
    public CapacityUnitSet(UnitSystem system) {
        switch (system) {
            case IMPERIAL:
                this.gallon = CapacityUnit.GALLON_IMPERIAL;
                this.quart = CapacityUnit.QUART_IMPERIAL;
                this.pint = CapacityUnit.PINT_IMPERIAL;
                this.cup = CapacityUnit.CUP_IMPERIAL;
                this.gill = CapacityUnit.GILL_IMPERIAL;
                this.fluidOunce = CapacityUnit.FLUID_OUNCE_IMPERIAL;
                this.fluidDram = CapacityUnit.FLUID_DRAM_IMPERIAL;
                this.minim = CapacityUnit.MINIM_IMPERIAL;
                break;
            // US and SI both land here, so an SI set still holds gallons and pints, not metric
            // units.
            default:
                this.gallon = CapacityUnit.GALLON;
                this.quart = CapacityUnit.QUART;
                this.pint = CapacityUnit.PINT;
                this.cup = CapacityUnit.CUP;
                this.gill = CapacityUnit.GILL;
                this.fluidOunce = CapacityUnit.FLUID_OUNCE;
                this.fluidDram = CapacityUnit.FLUID_DRAM;
                this.minim = CapacityUnit.MINIM;
        }
    }
}
