package unnamed;

/**
 * Simple container pairing a diary entry's time with an amount.
 */
public class IdAmountPair
{
    /**
     * The time of the diary entry, not its id.
     */
    public final long time;
    public final float amount;

    public IdAmountPair( final long time, final float amount )
    {
        this.time = time;
        this.amount = amount;
    }
}
