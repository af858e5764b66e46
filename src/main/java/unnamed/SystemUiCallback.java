package unnamed;

/**
 * Receives callbacks about the system UI visibility.
 */
public interface SystemUiCallback {
	void setSystemUiVisible(boolean visible);

	/**
	 * Called when the system UI is shown.
	 */
	void onSystemUiShown();

	/**
	 * Called when the system UI is hidden.
	 */
	void onSystemUiHidden();

	/**
	 * Called when the hiding view starts hiding the bars.
	 */
	void onStartHiding();

	/**
	 * Called when the hiding view stops hiding the bars.
	 */
	void onStopHiding();
}
