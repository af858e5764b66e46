/*
 * Callback that receives, for one time slot, a cv, an offset and a limit, a sum, a sum of squares
 * and five further longs.
 */
package unnamed;

public interface StatsListener {
	public void onStats(long slotMillis, float cv, int offset, int limit, long sum, long sumSq,
	                    long s1, long s2, long s3, long s4, long s5);
}
