/*
 * NumberFormat that prints a double rounded to a whole number, followed by a space and a percent
 * sign.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class PercentNumberFormat extends NumberFormat
{
	private static final long serialVersionUID = -5084678571045883994L;

	@NonNull
	@Override
	public StringBuffer format(double v, @NonNull StringBuffer stringBuffer, FieldPosition fieldPosition)
	{
		// The value is not multiplied by 100: 42.6 becomes "43 %"; String.format uses the default
		// locale for the digits.
		stringBuffer.append(String.format("%1$.0f %%", v)); //$NON-NLS-1$
		
		return stringBuffer;
	}

	@Nullable
	@Override
	public StringBuffer format(long v, StringBuffer stringBuffer, FieldPosition fieldPosition)
	{
		return null;
	}

	@Nullable
	@Override
	public Number parse(String s, ParsePosition parsePosition)
	{
		return null;
	}
}
