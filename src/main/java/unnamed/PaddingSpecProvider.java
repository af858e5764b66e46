package unnamed;

/**
 * Provides a padding specification for a type int
 */
public interface PaddingSpecProvider {
	/**
	 * Provides padding information from a type int
	 * 
	 * @param idFrom
	 * @return the padding specification
	 * @see ViewIds
	 * @see PaddingSpec
	 */
	PaddingSpec getPaddingSpec(int idFrom);
}
