package unnamed;

import android.graphics.Color;
import android.graphics.ColorMatrix;

/**
 * Builds a ColorMatrix for ImageView ColorFilter application
 */
public class ColorMatrixBuilder {
	/**
	 * Stays null until the first non-null matrix is applied, so a builder with no effects yields
	 * null rather than an identity matrix.
	 */
	private ColorMatrix colorMatrix = null;

	/**
	 * Get the constructed ColorMatrix
	 * 
	 * @return a constructed ColorMatrix, or null if nothing was applied
	 */
	public ColorMatrix getColorMatrix() {
		return colorMatrix;
	}

	/**
	 * Invert the colors, ie. make negative
	 * 
	 * @see ColorMath#INVERT
	 * @return this
	 */
	public ColorMatrixBuilder applyInvert() {
		applyMatrix(ColorMath.INVERT);
		return this;
	}

	/**
	 * Make the colors grayscale
	 * 
	 * @see ColorMath#GRAYSCALE
	 * @return this
	 */
	public ColorMatrixBuilder applyGrayscale() {
		applyMatrix(ColorMath.GRAYSCALE);
		return this;
	}

	/**
	 * Applies the Sepia filter
	 * 
	 * @see ColorMath#SEPIA
	 * @return this
	 */
	public ColorMatrixBuilder applySepia() {
		applyMatrix(ColorMath.SEPIA);
		return this;
	}

	/**
	 * Applies a Black and White filter
	 * 
	 * @see ColorMath#BLACK_AND_WHITE
	 * @return this
	 */
	public ColorMatrixBuilder applyBlackAndWhite() {
		applyMatrix(ColorMath.BLACK_AND_WHITE);
		return this;
	}

	/**
	 * Apply tint to the image
	 * 
	 * <p>
	 * The lightness of the reference color is kept between colorMin and colorMax
	 * when building the target color
	 * </p>
	 * 
	 * @param c reference color
	 * @param hue hue of the color to tint to (0 - 360)
	 * @param saturation saturation of the color to tint to
	 * @param colorMin lower limit of the lightness (0.0f - 1.0f)
	 * @param colorMax upper limit of the lightness (0.0f - 1.0f)
	 * @see ColorMath
	 * @see #applyTint(int)
	 * @return this
	 */
	public ColorMatrixBuilder applyColorize(int c, float hue, float saturation, float colorMin, float colorMax) {
		int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		float gray = ColorMath.lightness(r, g, b);
		// Hue goes from degrees to a fraction of a turn. The reference lightness is held inside
		// colorMin..colorMax, so with colorMin 0.8 even a dark reference gets a light target.
		int tc = ColorMath.hslToColor(hue/360f, saturation, Math.max(colorMin, Math.min(colorMax, gray)));
		float mcolors[];
		if(gray < colorMin) { // Scale against the gray of colorMin level and add the missing brightness per channel
			int g0 = ColorMath.hslToColor(0f, 0f, colorMin);
			float ca = (float)Color.red(tc) / (float)Color.red(g0);
			float cb = (float)Color.green(tc) / (float)Color.green(g0);
			float cc = (float)Color.blue(tc) / (float)Color.blue(g0);
			int gd = ColorMath.hslToColor(hue/360f, saturation, colorMin);
			int ad = Color.red(gd) - r;
			int bd = Color.green(gd) - g;
			int cd = Color.blue(gd) - b;
			// Only positive offsets are kept, so in this branch the offsets can lift a channel but
			// never lower it.
			ad = Math.max(0, ad);
			bd = Math.max(0, bd);
			cd = Math.max(0, cd);
			mcolors = new float[] {
					ca, 0f, 0f, 0f, ad, // R
					0f, cb, 0f, 0f, bd, // G
					0f, 0f, cc, 0f, cd, // B
					0f, 0f, 0f, 1f, 0f, // A
			};
		} else { // Direct multiplier for each RGB channel
			// Each channel is scaled so the reference lands on the target: a reference red of 225
			// and a target red of 180 give 0.8. Math.max(1, ...) keeps a zero channel from
			// dividing by zero.
			mcolors = new float[] {
					(float)Color.red(tc) / Math.max(1, r), 0f, 0f, 0f, 0f, // R
					0f, (float)Color.green(tc) / Math.max(1, g), 0f, 0f, 0f, // G
					0f, 0f, (float)Color.blue(tc) / Math.max(1, b), 0f, 0f, // B
					0f, 0f, 0f, 1f, 0f, // A
			};
		}
		applyMatrix(mcolors);
		return this;
	}

	/**
	 * Apply tint to the image
	 * 
	 * Groups up with default values passed to {@link #applyColorize(int, float, float, float, float)}
	 * 
	 * @param targetColor color to tint to, 0 does nothing
	 * @see #applyColorize(int, float, float, float, float)
	 * @see ColorMath
	 * @return this
	 */
	public ColorMatrixBuilder applyTint(int targetColor) {
		// A targetColor of 0 returns without change. Only the hue and saturation of targetColor
		// are used. The lightness comes from a fixed reference of 225 per channel, held between
		// 0.8 and 0.95.
		return targetColor != 0 ? applyColorize(Color.rgb(225, 225, 225), ColorMath.hue(targetColor), ColorMath.saturation(targetColor), 0.8f, 0.95f) : this;
	}

	/**
	 * Hue rotate the colors
	 * 
	 * @param value hue 0 - 360
	 * @return this
	 */
	public ColorMatrixBuilder applyHueRotate(float value) {
		return applyHueRotateSaturation(value, 1f);
	}

	/**
	 * Hue rotate the colors with saturation
	 * 
	 * @param value hue 0 - 360
	 * @param saturation weight of the rotated colors against the original ones
	 * @return this
	 */
	public ColorMatrixBuilder applyHueRotateSaturation(float value, float saturation) {
		// Degrees become radians, so 90 gives PI/2. An angle of 0 after normalizing adds no
		// matrix.
		value = ColorMath.normalizeHue(value) / 180 * (float) Math.PI;
		if(value != 0) {
			float cosVal = (float) Math.cos(value);
			float sinVal = (float) Math.sin(value);
			// This is the weight of the identity on the diagonal: saturation 1 is a pure rotation,
			// and 0 leaves the colors as they are.
			float f = 1f - saturation;
			// Rotation around the luminance axis, blended with the identity by the saturation
			applyMatrix(new float[] {
					(cosVal * 0.7875f + 0.2125f - sinVal * 0.2125f) * saturation + f, (0.7154f - cosVal * 0.7154f - sinVal * 0.7154f) * saturation, (0.0721f - cosVal * 0.0721f + 0.9279f * sinVal) * saturation, 0f, 0f,
					(0.2125f - cosVal * 0.2125f + 0.143f * sinVal) * saturation, (0.28460002f * cosVal + 0.7154f + 0.14f * sinVal) * saturation + f, (0.0721f - cosVal * 0.0721f - 0.283f * sinVal) * saturation, 0f, 0f,
					(0.2125f - cosVal * 0.2125f - sinVal * 0.7875f) * saturation, (0.7154f - cosVal * 0.7154f + sinVal * 0.7154f) * saturation, (sinVal * 0.0721f + (cosVal * 0.9279f + 0.0721f)) * saturation + f, 0f, 0f,
					0f, 0f, 0f, 1f, 0f,
			});
		}
		return this;
	}

	/**
	 * Change the contrast
	 * 
	 * @param value -100 to 100, 0 leaves the colors unchanged
	 * @return this
	 */
	public ColorMatrixBuilder applyContrast(int value) {
		value = (int) ColorMath.clamp(value, 100f);
		if(value != 0) {
			float contrastValue;
			if(value < 0) { // Contrast is lowered
				// This scale is linear towards gray: -50 gives 63.5, change 0.5 and add 63.75.
				// -100 gives change 0, which turns every channel to 127.5.
				contrastValue = (value / 100f) * 127f + 127f;
			} else { // Contrast is raised using the lookup table
				final float sv = value % 1;
				if(sv == 0) {
					// The value indexes CONTRAST_SCALE directly, so the table needs an entry for
					// every value the clamp lets through.
					contrastValue = (float) ColorMath.CONTRAST_SCALE[value];
				} else {
					// Interpolate between table values
					contrastValue = (float) ColorMath.CONTRAST_SCALE[value << 0] * (1 - sv) + (float) ColorMath.CONTRAST_SCALE[(value << 0) + 1] * sv;
				}
				contrastValue = contrastValue * 127f + 127f;
			}
			// The offset keeps the midpoint fixed, since 127.5 * change + add is always 127.5.
			// Only the spread around mid gray changes.
			float change = contrastValue / 127f;
			float add = 127.5f * (1 - change);
			applyMatrix(new float[] {
					change, 	0f, 	0f, 	0f, 	add,
					0f, 	change, 	0f, 	0f, 	add,
					0f, 	0f, 	change, 0f, 	add,
					0f, 	0f, 	0f, 	1f, 	0f,
			});
		}
		return this;
	}

	/**
	 * Apply a brightness filter
	 * @param value -100 to 100, 0 leaves the colors unchanged
	 * @return this
	 */
	public ColorMatrixBuilder applyBrightness(float value) {
		value = ColorMath.clamp(value, 100f); value /= 100;
		if(value != 0) {
			applyMatrix(new float[] {
					1f, 0f, 0f, value, value,
					0f, 1f, 0f, value, value,
					0f, 0f, 1f, value, value,
					0f, 0f, 0f, 1f, 0f,
			});
		}
		return this;
	}

	/**
	 * Saturate or desaturate the colors
	 * 
	 * @param value -100 to 100
	 * @return this
	 */
	public ColorMatrixBuilder applySaturation(float value) {
		value = ColorMath.clamp(value, 100f);
		if(value == 0) return this;
		if (value > 0) {
			// Positive input is tripled, so 100 gives a scale of 4, while -100 gives 0, which is
			// full grayscale.
			value *= 3;
		}
		value = (value)/100f + 1f;
		float inv = 1 - value;
		// The three weights sum to 1, so each row sums to inv + value = 1 and grays stay gray at
		// any saturation.
		float R = 0.3086f * inv;
		float G = 0.6094F * inv;
		float B = 0.0820F * inv;
		applyMatrix(new float[] {
				  R + value, G, B, 0f, 0f,
				  R, G + value, B, 0f, 0f,
				  R, G, B + value, 0f, 0f,
				  0f,      0f,      0f,      1f, 0f,
		});
		return this;
	}

	/**
	 * Apply a matrix filter
	 * 
	 * @param matrix 4x5 color matrix, ignored if null
	 * @return this
	 */
	public ColorMatrixBuilder applyMatrix(final float[] matrix) {
		// The array is read as 20 floats, a 4x5 matrix in row order.
		if(matrix != null) postConcatMatrix(new ColorMatrix(matrix));
		return this;
	}

	/**
	 * Post concat to filter matrix
	 * @param concat with post ColorMatrix filter, ignored if null
	 * @return this
	 */
	public ColorMatrixBuilder postConcatMatrix(final ColorMatrix concat) {
		if(concat != null) {
			// The first matrix is kept as the very object passed in, so later applies change that
			// object. Later matrices are post-concatenated, so the effects run in call order.
			ColorMatrix post = colorMatrix; if(post == null) post = concat; else post.postConcat(concat);
			colorMatrix = post;
		}
		return this;
	}
}
