package unnamed;

public interface ScrollPositionSource {

	/**
	 * Returns the first fully or partially visible position in list
	 */
	int getFirstVisiblePosition();

}
