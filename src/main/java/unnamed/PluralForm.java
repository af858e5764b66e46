package unnamed;

import java.util.EnumSet;

/**
 * Enumeration of the plural forms.
 */
public enum PluralForm {
	SINGULAR_WITHIN_SENTENCE,
	PLURAL_WITHIN_SENTENCE;

	/**
	 * Returns a set containing one of the plural forms, based on the given number
	 * of items. Only a count of exactly one is singular.
	 * @param numberOfItems the number of items
	 * @return one of the plural forms
	 */
	public static EnumSet<PluralForm> ofCount(final int numberOfItems) {
		return EnumSet.of(formForCount(numberOfItems));
	}

	/**
	 * Returns a set containing one of the plural forms, based on the given amount.
	 * Only an amount of exactly one is singular.
	 * @param amount the amount
	 * @return one of the plural forms
	 */
	public static EnumSet<PluralForm> ofAmount(final double amount) {
		return EnumSet.of(formForAmount(amount));
	}

	/**
	 * Returns the plural form for the provided item count.
	 * @param numberOfItems the number of items
	 * @return the appropriate plural form
	 */
	public static PluralForm formForCount(final int numberOfItems) {
		return (numberOfItems == 1) ? SINGULAR_WITHIN_SENTENCE : PLURAL_WITHIN_SENTENCE;
	}

	/**
	 * Returns the plural form for the provided amount. Only handles singular/plural
	 * form for English language amounts.
	 * @param amount the amount
	 * @return the appropriate plural form
	 */
	public static PluralForm formForAmount(final double amount) {
		return (amount == 1) ? SINGULAR_WITHIN_SENTENCE : PLURAL_WITHIN_SENTENCE;
	}

}
