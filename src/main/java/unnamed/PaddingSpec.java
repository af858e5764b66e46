package unnamed;

/**
 * Specification how much should be added to the padding of a view
 * 
 * <p>
 * Also carries flags that describe the padding
 * </p>
 * 
 * @see PaddingSpecProvider
 */
public class PaddingSpec {
	public static final PaddingSpec NONE = new PaddingSpec(0, 0);
	/**
	 * The padding to add when applying the spec
	 */
	public final int amount;
	/**
	 * Flags that describe the padding
	 */
	public final int flags;

	/**
	 * Construct from pairs of amount and flags; only pairs with a positive amount are used
	 * @param pairs
	 */
	public PaddingSpec(int... pairs) {
		if(pairs.length % 2 == 1) throw new IllegalArgumentException("Argument list must have even length");
		int a = 0;
		int f = 0;
		for(int i = 0, m = pairs.length; i < m; i += 2) {
			if(pairs[i] > 0) {
				a += pairs[i];
				f |= pairs[i + 1];
			}
		}
		amount = a;
		flags = f;
	}
	/**
	 * Construct from a pair of two integers
	 * @param amount
	 * @param flags
	 */
	public PaddingSpec(int amount, int flags) {
		this.amount = amount;
		this.flags = flags;
	}
}
