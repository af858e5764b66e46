package unnamed;

/**
 * Blood sugar level reached at the end of a span, once with the configured factors and once
 * with a correction of them.
 */
public final class CurveAverages {
	public final float fineLevel;
	public final float correctedLevel;
	public final long time;

	public CurveAverages(float fineLevel, float correctedLevel, long time) {
		this.fineLevel = fineLevel;
		this.correctedLevel = correctedLevel;
		this.time = time;
	}

	/**
	 * @return how far the correction moves the level
	 */
	public float getValue() {
		return correctedLevel - fineLevel;
	}
}
