package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.free.R;

/**
 * How many values of a message are coloured. Ordered from none to all: the code compares with compareTo()
 * and the card configuration stores the ordinal of the spinner.
 */
public enum ColorMode implements LabeledOption {
	NO_COLORS(R.string.colorize_none),
	SOME_COLORS(R.string.colorize_some),
	ALL_COLORS(R.string.colorize_all);

	private final int labelRes;

	ColorMode(int labelRes) {
		this.labelRes = labelRes;
	}

	@Override
	@NonNull
	public String getLabel(@NonNull Context context) {
		return context.getString(labelRes);
	}
}
