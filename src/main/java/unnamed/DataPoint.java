package unnamed;

/**
 * A blood sugar measurement paired with the postprandial one that followed it.
 */
public final class DataPoint {
	public final long time;
	public final int bloodsugar;
	public final float carbohydrates;
	public final float bolus;
	public final float correction;
	public final long postprandialTime;
	public final int postprandialBloodsugar;

	public DataPoint(long time, int bloodsugar, float carbohydrates, float bolus, float correction,
			long postprandialTime, int postprandialBloodsugar) {
		this.time = time;
		this.bloodsugar = bloodsugar;
		this.carbohydrates = carbohydrates;
		this.bolus = bolus;
		this.correction = correction;
		this.postprandialTime = postprandialTime;
		this.postprandialBloodsugar = postprandialBloodsugar;
	}

	/**
	 * @return the postprandial blood sugar
	 */
	public int getValue() {
		return postprandialBloodsugar;
	}
}
