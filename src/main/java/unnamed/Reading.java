package unnamed;

/**
 * A reading holds information about blood/plasma bloodsugars.
 */
public class Reading {

	final float level;
	final float slope;
	final long startTime;
	final long endTime;

	/**
	 * Creates a new reading.
	 * 
	 * @param level the blood/plasma glucose level
	 * @param slope the slope
	 * @param startTime the start time
	 * @param endTime the end time
	 */
	public Reading(float level, float slope, long startTime, long endTime) {
		this.level = level;
		this.slope = slope;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Returns the measured level. Returns 0 if the level is negative.
	 */
	public float getClampedLevel() {
		return Math.max(0f, this.level);
	}

	/**
	 * Returns the slope.
	 * 
	 * @return the slope
	 */
	public float getSlope() {
		return slope;
	}

	/**
	 * Returns the start time.
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Returns the end time.
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Returns true if the reading is usable.
	 * 
	 * The reading is usable if its level is > 0, the slope is less than 60
	 * and the start time is less than 24 hours.
	 */
	public boolean isUsable() {
		return level > 0 && startTime < 24L * 60L * 60L * 1000L && slope < 60;
	}

	/**
	 * Returns true if the slope is below 60 and below the level and the start
	 * time is less than 13 hours.
	 */
	public boolean isFallingEarly() {
		return (slope < 60) && (slope < level) && (startTime < 13L * 60L * 60L * 1000L);
	}

}
