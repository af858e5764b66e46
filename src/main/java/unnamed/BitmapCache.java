package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

/**
 * Reuses bitmaps of the same size and sets view backgrounds on every API level.
 */
public final class BitmapCache {

	private BitmapCache() {
	}

	/**
	 * Returns the given bitmap if it is usable at the requested size, otherwise a new ARGB_8888 bitmap
	 * (the old one is recycled). Returns null for an empty size or when there is not enough memory.
	 */
	public static Bitmap obtain(Bitmap bitmap, int width, int height, Resources resources) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		// Reused only when mutable and of exactly this size; the erase removes the previous
		// drawing.
		if (bitmap != null && !bitmap.isRecycled() && bitmap.isMutable()
				&& bitmap.getWidth() == width && bitmap.getHeight() == height) {
			bitmap.eraseColor(Color.TRANSPARENT);
			return bitmap;
		}
		// The passed bitmap is recycled here, so callers must drop it when another one is
		// returned.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		try {
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (resources != null) {
				result.setDensity(resources.getDisplayMetrics().densityDpi);
			}
			return result;
		} catch (OutOfMemoryError e) {
			Log.w("BitmapCache", "obtain() out of memory for " + width + "x" + height);
			return null;
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background) {
		// View.setBackground exists from Jelly Bean on; older levels need the deprecated call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}
}
