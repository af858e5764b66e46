package unnamed;

/**
 * Count, average, minimum and maximum of a set of {@link DataPoint}s.
 */
public final class EventSummary {
	public final int count;
	public final float average;
	public final int min;
	public final int max;

	public EventSummary(int count, float average, int min, int max) {
		this.count = count;
		this.average = average;
		this.min = min;
		this.max = max;
	}
}
