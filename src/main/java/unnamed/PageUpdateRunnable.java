package unnamed;

import com.bralatia.base.fragments.ViewPagerFragment;

/**
 * Tells the pages of a {@link ViewPagerFragment} that the current page changed.
 */
public class PageUpdateRunnable implements Runnable {
	final ViewPagerFragment fragment;

	public PageUpdateRunnable(ViewPagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.getPager() != null)
			fragment.notifyPageChanged(fragment.getCurrentPosition());
	}
}
