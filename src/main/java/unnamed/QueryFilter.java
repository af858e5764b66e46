/*
 * Bundles a selection clause with its arguments, a day part that defaults to all day, and begin
 * and end bounds in milliseconds.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.diabetes.DayPart;

public class QueryFilter
{
	@Nullable
	public String selection = null;
	@Nullable
	public String[] selectionArgs = null;
	@NonNull
	public DayPart dayPart = DayPart.ALL_DAY;
	public long beginMillis;
	public long endMillis;
}
