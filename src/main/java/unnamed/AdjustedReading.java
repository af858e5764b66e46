package unnamed;

/**
 * A reading whose level can be adjusted.
 */
public class AdjustedReading extends Reading {

	private float adjustedLevel = -1.0f;

	/**
	 * Creates a new adjustable reading.
	 * 
	 * @param level the blood/plasma glucose level
	 * @param slope the slope
	 * @param startTime the start time
	 * @param endTime the end time
	 */
	public AdjustedReading(float level, float slope, long startTime, long endTime) {
		super(level, slope, startTime, endTime);
	}

	/**
	 * Returns the adjusted level, or the measured level if no adjustment was applied.
	 */
	public float getAdjustedLevel() {
		return adjustedLevel < 0f ? level : adjustedLevel;
	}

	/**
	 * Adds the given amount of blood/plasma glucose to the level.
	 * 
	 * @param bloodsugar the amount of blood/plasma glucose to add
	 */
	public void applyAdjustment(float bloodsugar) {
		adjustedLevel = (level + bloodsugar);
	}

}
