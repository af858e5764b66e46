/*
 * setPrefix measures the prefix with the edit text's paint and stores the result as the bounds.
 * getIntrinsicWidth and getIntrinsicHeight then report those bounds, and draw reuses the same
 * paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bralatia.base.widgets.ExtendedEditText;

/**
 * Draws the prefix text of an {@link ExtendedEditText} as its start compound drawable, on the
 * base line of the text and in the text's paint.
 */
public class PrefixDrawable extends Drawable {

	final ExtendedEditText editText;
	public String prefix = "";

	public PrefixDrawable(ExtendedEditText editText) {
		this.editText = editText;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
		// An empty or null prefix gets width 0 but still the full line height, descent minus
		// ascent: an ascent of -20 and a descent of 5 give 25.
		int width = TextUtils.isEmpty(this.prefix) ? 0 : (int) Math.ceil(editText.getPaint().measureText(this.prefix));
		Paint paint = editText.getPaint();
		setBounds(0, 0, width, (int) Math.ceil(paint.descent() - paint.ascent()));
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (TextUtils.isEmpty(prefix)) {
			return;
		}
		Paint paint = editText.getPaint();
		// The paint belongs to the edit text, so its color is saved and then restored around
		// drawing in the current text color.
		int color = paint.getColor();
		paint.setColor(editText.getCurrentTextColor());
		// Drawing at top minus the negative ascent puts the baseline one ascent below the top.
		canvas.drawText(prefix, getBounds().left, getBounds().top - paint.ascent(), paint);
		paint.setColor(color);
	}

	@Override
	public int getIntrinsicWidth() {
		return getBounds().width();
	}

	@Override
	public int getIntrinsicHeight() {
		return getBounds().height();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
