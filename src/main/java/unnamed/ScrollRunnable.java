package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.bralatia.base.fragments.ViewPagerFragment;

/**
 * Places a view of a page below the overlaying action bar and the pager's title strip: the view
 * with the given id inside the page content gets that much top padding, plus the height of a
 * second view above it (the id in {@code pageMargin}), if any. With {@code update} the view is
 * scrolled to its top, with {@code animate} smoothly.
 */
public class ScrollRunnable implements Runnable {
	final ViewPager pager;
	final int pageMargin;
	final View content;
	final boolean update;
	final int viewId;
	final boolean animate;

	public ScrollRunnable(ViewPager pager, int pageMargin, View content, boolean update, int viewId, boolean animate) {
		this.pager = pager;
		this.pageMargin = pageMargin;
		this.content = content;
		this.update = update;
		this.viewId = viewId;
		this.animate = animate;
	}

	@Override
	public void run() {
		if (content == null)
			return;
		View target = content.getId() == viewId ? content : content.findViewById(viewId);
		if (target == null)
			return;

		int top = ViewPagerFragment.measureTitleStrip(pager)
				+ ViewPagerFragment.getActionBarOverlaySize(content.getContext());
		if (pageMargin != 0) {
			View above = content.findViewById(pageMargin);
			if (above != null && above != target && above.getVisibility() != View.GONE)
				top += above.getHeight();
		}

		int[] original = ContentPadding.getOriginalPadding(target);
		target.setPadding(original[0], original[1] + top, original[2], original[3]);
		if (target instanceof ViewGroup)
			((ViewGroup) target).setClipToPadding(false);

		if (update) {
			if (target instanceof AbsListView) {
				AbsListView list = (AbsListView) target;
				if (animate)
					list.smoothScrollToPosition(0);
				else
					list.setSelection(0);
			} else if (target instanceof ScrollView) {
				ScrollView scroll = (ScrollView) target;
				if (animate)
					scroll.smoothScrollTo(0, 0);
				else
					scroll.scrollTo(0, 0);
			}
		}
	}
}
