package unnamed;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * A locale as an entry of the language list: shown by its display name.
 */
public class LanguageInfo {

	@NonNull
	private final Locale locale;

	public LanguageInfo(@NonNull Locale locale) {
		this.locale = locale;
	}

	@NonNull
	public Locale getLocale() {
		return locale;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof LanguageInfo) {
			return locale.equals(((LanguageInfo) o).locale);
		}
		return o instanceof Locale && locale.equals(o);
	}

	@Override
	public int hashCode() {
		return locale.hashCode();
	}

	@Override
	public String toString() {
		return locale.getDisplayName();
	}
}
