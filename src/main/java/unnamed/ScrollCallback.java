package unnamed;

import android.view.ViewGroup;

/**
 * Told when a scrolling parent starts, stops and becomes idle.
 */
public interface ScrollCallback {
	void onScrollStart(ViewGroup parent);

	void onScrollStop(ViewGroup parent);

	void onScrollIdle(ViewGroup parent);
}
