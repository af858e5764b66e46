/*
 * Stateless color helpers: preset 4x5 matrices and a contrast table, plus HSL conversions in which
 * toHsl serves hue and saturation, and hslToColor rebuilds a color through hueToChannel.
 */
package unnamed;

import android.graphics.Color;

/**
 * Color helpers and predefined 4x5 color matrices used by {@link ColorMatrixBuilder}.
 */
public final class ColorMath {

	/** Negative of the colors. */
	public static final float[] INVERT = new float[] {
			-1f, 0f, 0f, 0f, 255f,
			0f, -1f, 0f, 0f, 255f,
			0f, 0f, -1f, 0f, 255f,
			0f, 0f, 0f, 1f, 0f,
	};

	/** Luminance weighted gray. */
	public static final float[] GRAYSCALE = new float[] {
			0.3f, 0.59f, 0.11f, 0f, 0f,
			0.3f, 0.59f, 0.11f, 0f, 0f,
			0.3f, 0.59f, 0.11f, 0f, 0f,
			0f, 0f, 0f, 1f, 0f,
	};

	/** Sepia tone. */
	public static final float[] SEPIA = new float[] {
			0.393f, 0.769f, 0.189f, 0f, 0f,
			0.349f, 0.686f, 0.168f, 0f, 0f,
			0.272f, 0.534f, 0.131f, 0f, 0f,
			0f, 0f, 0f, 1f, 0f,
	};

	/** Hard black and white. */
	public static final float[] BLACK_AND_WHITE = new float[] {
			1.5f, 1.5f, 1.5f, 0f, -255f,
			1.5f, 1.5f, 1.5f, 0f, -255f,
			1.5f, 1.5f, 1.5f, 0f, -255f,
			0f, 0f, 0f, 1f, 0f,
	};

	/** Contrast multipliers for the values 0 to 100. */
	public static final double[] CONTRAST_SCALE = new double[] {
			0, 0.01, 0.02, 0.04, 0.05, 0.06, 0.07, 0.08, 0.1, 0.11,
			0.12, 0.14, 0.15, 0.16, 0.17, 0.18, 0.20, 0.21, 0.22, 0.24,
			0.25, 0.27, 0.28, 0.30, 0.32, 0.34, 0.36, 0.38, 0.40, 0.42,
			0.44, 0.46, 0.48, 0.5, 0.53, 0.56, 0.59, 0.62, 0.65, 0.68,
			0.71, 0.74, 0.77, 0.80, 0.83, 0.86, 0.89, 0.92, 0.95, 0.98,
			1.0, 1.06, 1.12, 1.18, 1.24, 1.30, 1.36, 1.42, 1.48, 1.54,
			1.60, 1.66, 1.72, 1.78, 1.84, 1.90, 1.96, 2.0, 2.12, 2.25,
			2.37, 2.50, 2.62, 2.75, 2.87, 3.0, 3.2, 3.4, 3.6, 3.8,
			4.0, 4.3, 4.7, 4.9, 5.0, 5.5, 6.0, 6.5, 6.8, 7.0,
			7.3, 7.5, 7.8, 8.0, 8.4, 8.7, 9.0, 9.4, 9.6, 9.8,
			10.0
	};

	private ColorMath() {
	}

	/** Clamps value into -limit..limit. */
	public static float clamp(float value, float limit) {
		// Example with limit 100: 150 gives 100, -150 gives -100, and 40 stays 40.
		return Math.min(limit, Math.max(-limit, value));
	}

	/** Brings a hue in degrees into -180..180. */
	public static float normalizeHue(float hue) {
		// Java's % keeps the sign, so 270 stays 270 here and then becomes -90, while -540 becomes
		// -180, which is kept.
		hue = hue % 360f;
		if (hue > 180f) {
			hue -= 360f;
		} else if (hue < -180f) {
			hue += 360f;
		}
		return hue;
	}

	/** HSL lightness (0..1) of the given channels (0..255). */
	public static float lightness(int r, int g, int b) {
		int max = Math.max(r, Math.max(g, b));
		int min = Math.min(r, Math.min(g, b));
		// Dividing by 510 halves max+min and scales it to 0..1; pure red (255,0,0) gives 0.5.
		return (max + min) / 510f;
	}

	/** HSL hue of the color in degrees (0..360). */
	public static float hue(int color) {
		float[] hsl = toHsl(color);
		return hsl[0] * 360f;
	}

	/** HSL saturation of the color (0..1). */
	public static float saturation(int color) {
		return toHsl(color)[1];
	}

	private static float[] toHsl(int color) {
		float r = Color.red(color) / 255f;
		float g = Color.green(color) / 255f;
		float b = Color.blue(color) / 255f;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float l = (max + min) / 2f;
		float h = 0f;
		float s = 0f;
		// Gray colors (max equal to min) keep hue and saturation at 0, which avoids dividing by
		// zero.
		if (max != min) {
			float d = max - min;
			s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
			if (max == r) {
				// Adding 6 keeps the red sector positive: magenta (1,0,1) gives -1+6=5, so 5/6 of
				// a turn, that is 300 degrees.
				h = (g - b) / d + (g < b ? 6f : 0f);
			} else if (max == g) {
				h = (b - r) / d + 2f;
			} else {
				// Blue (0,0,1) gives 0+4=4 sixths of a turn, that is 240 degrees.
				h = (r - g) / d + 4f;
			}
			h /= 6f;
		}
		return new float[] { h, s, l };
	}

	/** Color from hue, saturation and lightness, each 0..1. */
	public static int hslToColor(float h, float s, float l) {
		float r;
		float g;
		float b;
		// Zero saturation gives a gray with every channel at the lightness.
		if (s == 0f) {
			r = g = b = l;
		} else {
			// Pure red h=0, s=1, l=0.5 gives q=1 and p=0, so the channels come out as 1, 0 and 0.
			float q = l < 0.5f ? l * (1f + s) : l + s - l * s;
			float p = 2f * l - q;
			// Red and blue sample the hue a third of a turn ahead and behind; hueToChannel wraps
			// those offsets back into 0..1.
			r = hueToChannel(p, q, h + 1f / 3f);
			g = hueToChannel(p, q, h);
			b = hueToChannel(p, q, h - 1f / 3f);
		}
		// Channels are rounded to 0..255 ints, and Color.rgb makes the result fully opaque.
		return Color.rgb(Math.round(r * 255f), Math.round(g * 255f), Math.round(b * 255f));
	}

	private static float hueToChannel(float p, float q, float t) {
		if (t < 0f) t += 1f;
		if (t > 1f) t -= 1f;
		if (t < 1f / 6f) return p + (q - p) * 6f * t;
		if (t < 1f / 2f) return q;
		if (t < 2f / 3f) return p + (q - p) * (2f / 3f - t) * 6f;
		return p;
	}
}
