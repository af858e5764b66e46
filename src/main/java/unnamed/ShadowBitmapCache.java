/*
 * Holds one drawable and lazily creates two ARGB_8888 bitmaps for it: a plain bitmap and an alpha
 * mask of the drawable's current state. Each is reused while the requested size stays the same,
 * and recycle releases both so the next call allocates again.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;

class ShadowBitmapCache
{
	protected final Drawable drawable;
	protected Bitmap sizedBitmap = null;
	protected Bitmap maskedBitmap = null;
	protected final Paint maskPaint = new Paint();
	/**
	 * Zeroes red, green and blue and multiplies alpha by 255, so any pixel with nonzero alpha
	 * comes out opaque black.
	 */
	protected final ColorMatrixColorFilter alphaFilter = new ColorMatrixColorFilter(new float[]{0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 255, 0});

	public ShadowBitmapCache(Drawable drawable) {
		this.drawable = drawable;
		// With DST_IN, drawing with this paint keeps destination pixels only as far as the drawn
		// source has alpha.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public Bitmap obtainBitmap(int width, int height)
	{
		// Keyed only by size: a reused bitmap still holds whatever was drawn into it before.
		if (sizedBitmap != null && sizedBitmap.getWidth() == width && sizedBitmap.getHeight() == height)
			return sizedBitmap;

		sizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return sizedBitmap;
	}

	public Bitmap obtainMaskedBitmap(int width, int height)
	{
		if (maskedBitmap != null && maskedBitmap.getWidth() == width && maskedBitmap.getHeight() == height)
			return maskedBitmap;

		final Paint paint;
		Drawable patchDrawable = drawable.getCurrent();

		// RippleDrawable exists only from Lollipop on; its first layer is taken as the shape to
		// mask.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (patchDrawable instanceof RippleDrawable && ((RippleDrawable) patchDrawable).getNumberOfLayers() > 0)
				patchDrawable = ((RippleDrawable) patchDrawable).getDrawable(0);
		}

		// Only bitmap, shape and nine-patch drawables expose a Paint to filter; any other type
		// yields null and leaves an earlier mask in place.
		if (patchDrawable instanceof BitmapDrawable)
			paint = ((BitmapDrawable) patchDrawable).getPaint();
		else if (patchDrawable instanceof ShapeDrawable)
			paint = ((ShapeDrawable) patchDrawable).getPaint();
		else if (patchDrawable instanceof NinePatchDrawable)
			paint = ((NinePatchDrawable) patchDrawable).getPaint();
		else
			return null;

		maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(maskedBitmap);

		// Draw with the alpha filter, restoring the paint's own filter afterwards.
		ColorFilter save = paint.getColorFilter();

		// The filter goes on the drawable's own paint, so it is restored after drawing; the bounds
		// set next stay at the new size.
		paint.setColorFilter(alphaFilter);
		patchDrawable.setBounds(0, 0, width, height);
		patchDrawable.draw(c);

		paint.setColorFilter(save);

		return maskedBitmap;
	}

	public void recycle()
	{
		if (sizedBitmap != null) {
			sizedBitmap.recycle();
			sizedBitmap = null;
		}

		if (maskedBitmap != null){
			maskedBitmap.recycle();
			maskedBitmap = null;
		}
	}
}
