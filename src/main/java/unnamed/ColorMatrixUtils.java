package unnamed;

import android.graphics.Color;
import android.graphics.ColorMatrix;

/**
 * Applies a {@link ColorMatrix} to a single color.
 */
public final class ColorMatrixUtils {

	private ColorMatrixUtils() {
	}

	/**
	 * @return the color as the matrix transforms it, or the color itself if the matrix is null.
	 */
	public static int apply(ColorMatrix matrix, int color) {
		if (matrix == null) {
			return color;
		}
		final float[] m = matrix.getArray();
		final int r = Color.red(color);
		final int g = Color.green(color);
		final int b = Color.blue(color);
		final int a = Color.alpha(color);
		int[] out = new int[4];
		for (int row = 0; row < 4; row++) {
			int i = row * 5;
			float v = m[i] * r + m[i + 1] * g + m[i + 2] * b + m[i + 3] * a + m[i + 4];
			out[row] = Math.max(0, Math.min(255, Math.round(v)));
		}
		return Color.argb(out[3], out[0], out[1], out[2]);
	}
}
