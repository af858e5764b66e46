package unnamed;

/**
 * Implements methods to receive callbacks when a {@link android.view.View View} object has changed its offset.
 */
public interface HideStateListener {
	/**
	 * Called when the offset has changed.
	 * @param offset The new offset.
	 */
	void onOffsetChanged(int offset);

	/**
	 * Called when hiding starts.
	 */
	void onStartHiding();

	/**
	 * Called when hiding stops.
	 */
	void onStopHiding();

	/**
	 * Called when hiding ends.
	 */
	void onHideEnd();

	/**
	 * Called when the offset animation has finished or was cancelled.
	 */
	void onAnimationsFinished();
}
