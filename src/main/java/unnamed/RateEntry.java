package unnamed;

/**
 * One row of the basis rate list: the hour of the day and its rate in units per hour.
 */
public class RateEntry {
    public final int hour;
    public float rate;

    public RateEntry(int hour, float rate) {
        this.hour = hour;
        this.rate = rate;
    }
}
