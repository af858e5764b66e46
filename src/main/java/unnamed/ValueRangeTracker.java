/*
 * Tracks the minimum and maximum y of one int series and four float series, skipping every point
 * whose x is before startTime. Callers set startTime, feed points through the record methods, then
 * read the maxima.
 */
package unnamed;

public class ValueRangeTracker
{
	int minInt = Integer.MAX_VALUE;
	int maxInt = Integer.MIN_VALUE;

	float minFloatA = Float.MAX_VALUE;
	/**
	 * Float.MIN_VALUE is the smallest positive float, so a float maximum stays at that value
	 * unless a larger y is recorded.
	 */
	float maxFloatA = Float.MIN_VALUE;

	float minFloatB = Float.MAX_VALUE;
	float maxFloatB = Float.MIN_VALUE;

	float minFloatC = Float.MAX_VALUE;
	float maxFloatC = Float.MIN_VALUE;

	float minFloatD = Float.MAX_VALUE;
	float maxFloatD = Float.MIN_VALUE;

	/**
	 * -1 lets through every x of 0 or more until setStartTime is called.
	 */
	long startTime = -1;

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	/**
	 * Integer.MIN_VALUE until a point is recorded.
	 */
	public int getMaxInt()
	{
		return maxInt;
	}
	
	public float getMaxFloatA()
	{
		return maxFloatA;
	}

	public float getMaxFloatB()
	{
		return maxFloatB;
	}

	public float getMaxFloatC()
	{
		return maxFloatC;
	}

	public float getMaxFloatD()
	{
		return maxFloatD;
	}

	void recordInt(long x, int y)
	{
		// x equal to startTime is kept. With startTime 100, (50, 9) is skipped, (100, 4) sets min
		// and max to 4, and (150, 7) raises max to 7.
		if (x < startTime)
		{
			return;
		}

		if (y < minInt)
		{
			minInt = y;
		}

		if (y > maxInt)
		{
			maxInt = y;
		}
	}

	void recordFloatA(long x, float y)
	{
		if (x < startTime)
		{
			return;
		}

		if (y < minFloatA)
		{
			minFloatA = y;
		}

		if (y > maxFloatA)
		{
			maxFloatA = y;
		}
	}

	void recordFloatB(long x, float y)
	{
		if (x < startTime)
		{
			return;
		}

		if (y < minFloatB)
		{
			minFloatB = y;
		}

		if (y > maxFloatB)
		{
			maxFloatB = y;
		}
	}

	void recordFloatC(long x, float y)
	{
		if (x < startTime)
		{
			return;
		}

		if (y < minFloatC)
		{
			minFloatC = y;
		}

		if (y > maxFloatC)
		{
			maxFloatC = y;
		}
	}

	void recordFloatD(long x, float y)
	{
		if (x < startTime)
		{
			return;
		}

		if (y < minFloatD)
		{
			minFloatD = y;
		}

		if (y > maxFloatD)
		{
			maxFloatD = y;
		}
	}
}
