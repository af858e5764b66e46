/*
 * Holds 24 hourly basis rates next to 24 flags marking which hours are set; both constructors are
 * private.
 */
package unnamed;

public class HourlyBasisRates {
    public final float[] hourlyRates;
    public final boolean[] hourlySet;

    private HourlyBasisRates() {
        this(new float[24], new boolean[24]);
    }
    private HourlyBasisRates(float[] hourlyRates, boolean[] hourlySet) {
        this.hourlyRates = hourlyRates;
        this.hourlySet = hourlySet;
    }
}
