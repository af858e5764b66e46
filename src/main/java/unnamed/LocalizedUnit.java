package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.EnumSet;

/**
 * Interface for localized units.
 *
 * @param <T> the implementing type
 * @param <E> the implementing enum type
 */
public interface LocalizedUnit<
		T extends LocalizedUnit<T, E>,
		E extends Enum<E> & LocalizedUnit<T, E>
		> {

	/**
	 * Returns the localized label representing this unit
	 * @param context the Android context
	 * @return the localized label representing this unit
	 */
	String getLabel(final Context context);

	/**
	 * Returns the label for the given plural forms
	 * @param context the Android context
	 * @param pluralForms the plural forms to return
	 * @return the label for the given plural forms
	 */
	String getLabelForForms(final Context context, @Nullable final EnumSet<PluralForm> pluralForms);

	/**
	 * Gets whether or not this unit will pluralize its label.
	 * @return true if this unit pluralizes, false if not
	 */
	boolean isPluralizable();

	/**
	 * Gets whether or not this unit will be abbreviated.
	 * @return true if this unit uses abbreviations, false if not
	 */
	boolean isAbbreviated();

	/**
	 * Gets whether or not this unit has a space between the amount and the unit label.
	 * @return true if this unit has a space between the amount and the unit label, false if not
	 */
	boolean isSpaced();
}
