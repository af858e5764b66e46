package unnamed;

import android.content.Context;

public class BolusEntry
{
	public final InsulinType type;
	public final long time;
	public final long endTime;
	public final int durationMinutes;

	public static InsulinType parseType(String type)
	{
		InsulinType result = null;
		try
		{
			result = InsulinType.valueOf(type);
		}
		catch (IllegalArgumentException ignored)
		{

		}

		return result;
	}

	public static BolusEntry create(long time, String type, int activeMinutes)
	{
		InsulinType result = parseType(type);
		return result == null ? null : new BolusEntry(time, result, activeMinutes);
	}

	public BolusEntry(long time, InsulinType type, int durationMinutes)
	{
		this.type = type;
		this.time = time;
		this.endTime = this.time + durationMinutes * 60000L;
		this.durationMinutes = durationMinutes;
	}

	public String getDescription(Context context)
	{
		long currentTime = System.currentTimeMillis();

		long deltaMillis = currentTime - time;
		if (deltaMillis < 0 || deltaMillis > durationMinutes * 60000L)
		{
			return InsulinType.formatDescription(context, type, durationMinutes);
		}
		else
		{
			return InsulinType.formatDescription(context, type, (int) (deltaMillis / (60 * 1000)));
		}
	}
}
