package unnamed;

/**
 * Simple container pairing a row id with an amount.
 */
public class IdAmountPair
{
    public final long rowId;
    public final float amount;

    public IdAmountPair( final long rowId, final float amount )
    {
        this.rowId = rowId;
        this.amount = amount;
    }
}
