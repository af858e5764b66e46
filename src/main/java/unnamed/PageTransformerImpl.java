package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition 1 of {@code ViewPagerFragment}: pages beside the current one shrink a little and fade out.
 */
public class PageTransformerImpl implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	public PageTransformerImpl() {
	}

	@Override
	public void transformPage(View page, float position) {
		int pageWidth = page.getWidth();
		int pageHeight = page.getHeight();

		if (position < -1 || position > 1) {
			// Way off-screen to the left or right
			page.setAlpha(0f);
		} else {
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			if (position < 0) {
				page.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				page.setTranslationX(-horzMargin + vertMargin / 2);
			}
			page.setScaleX(scaleFactor);
			page.setScaleY(scaleFactor);
			page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
