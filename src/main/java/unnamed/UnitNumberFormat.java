package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.EnumSet;

/**
 * {@link NumberFormat} for chart values that formats numbers through {@link ExtUnitFormat}.
 * Parsing is not supported.
 */
public class UnitNumberFormat extends NumberFormat implements Serializable {
	private static final long serialVersionUID = 7020371531391893434L;

	/**
	 * Built once per instance with only the NUMBER_ONLY flag, and reused by both format overloads.
	 */
	final ExtUnitFormat formatter;

	public UnitNumberFormat(Context c) {
		formatter = new ExtUnitFormat(c, EnumSet.of(FormatFlag.NUMBER_ONLY));
	}

	@Override
	public StringBuffer format(double value, @NonNull StringBuffer buffer, @Nullable FieldPosition field) {
		// The double is narrowed to float before formatting, so digits beyond float precision are
		// lost.
		buffer.append(formatter.formatBloodsugarValue((float) value));
		return buffer;
	}

	@Override
	public StringBuffer format(long value, @NonNull StringBuffer buffer, @Nullable FieldPosition field) {
		// Casting long to int keeps only the low 32 bits, so values outside the int range wrap.
		buffer.append(formatter.formatIntDefault((int) value));
		return buffer;
	}

	@Nullable
	@Override
	public Number parse(String string, ParsePosition position) {
		// The parse position is left unchanged, so the inherited parse(String) throws
		// ParseException for any input.
		return null;
	}

	public void ensureContext2(@NonNull Context newContext) {
		try {
			// Replace the private context and cache of the formatter's superclass via reflection
			Class<?> clazz = formatter.getClass().getSuperclass();
			java.lang.reflect.Field context = clazz.getDeclaredField("mContext");
			context.setAccessible(true);
			context.set(formatter, newContext);
			java.lang.reflect.Field cache = clazz.getDeclaredField("mCache");
			cache.setAccessible(true);
			// A new DataProvider is built so the cache matches the new context.
			cache.set(formatter, new DataProvider(newContext));
		} catch (NoSuchFieldException e) {
			Log.e("PrognosisChartData", "ensureContext() Cannot find field " +
					"mContext or mCache: " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("PrognosisChartData", "ensureContext() Failed to set context "+
					"or cache: " + e.getMessage());
		}
	}

}
