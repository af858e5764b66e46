/*
 * Callback that receives a float value together with a long timestamp.
 */
package unnamed;

public interface EstimateListener {
	public void onEstimate(float value, long timeStamp);
}
