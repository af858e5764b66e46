/*
 * Three colorizing levels, each mapped by getLabel to a localized label string.
 */
package unnamed;

import android.content.Context;

import com.bralatia.diabetescoach.free.R;

public enum ColorizeMode
{
	NO_COLORS, SOME_COLORS, ALL_COLORS;

	public String getLabel(Context context)
	{
		switch (this)
		{
			case NO_COLORS:
				return context.getString(R.string.colorize_none);
			case SOME_COLORS:
				return context.getString(R.string.colorize_some);
			// Default covers ALL_COLORS, the only constant left, so every branch returns a label.
			default:
				return context.getString(R.string.colorize_all);
		}
	}
}
