/*
 * Holds one timed sport entry with its type, start, length and computed end, and builds text
 * showing whole minutes elapsed while it runs, otherwise its full length.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

public class BolusEntry
{
	public final SportType type;
	public final long time;
	public final long endTime;
	public final int durationMinutes;

	public static SportType parseType(String type)
	{
		SportType result = null;
		try
		{
			// Unknown names throw and the caught exception leaves null, which makes create return
			// null.
			result = SportType.valueOf(type);
		}
		catch (IllegalArgumentException ignored)
		{

		}

		return result;
	}

	public static BolusEntry create(long time, String type, int activeMinutes)
	{
		SportType result = parseType(type);
		return result == null ? null : new BolusEntry(time, result, activeMinutes);
	}

	public BolusEntry(long time, SportType type, int durationMinutes)
	{
		this.type = type;
		this.time = time;
		// For example, 30 minutes adds 30 * 60000 = 1800000 ms.
		this.endTime = this.time + durationMinutes * DateUtils.MINUTE_IN_MILLIS;
		this.durationMinutes = durationMinutes;
	}

	public String getDescription(Context context)
	{
		long currentTime = System.currentTimeMillis();

		long deltaMillis = currentTime - time;
		// Before the start or after the end, the full length is shown.
		if (deltaMillis < 0 || deltaMillis > durationMinutes * DateUtils.MINUTE_IN_MILLIS)
		{
			return SportType.formatDescription(context, type, durationMinutes);
		}
		else
		{
			// Rounds down, so 150000 ms gives 2.
			return SportType.formatDescription(context, type, (int) (deltaMillis / (60 * 1000)));
		}
	}
}
