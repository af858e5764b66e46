/*
 * Describes shadow segments along one edge, which readShadows2 scans from the first pixel row of a
 * map bitmap. Each pixel column covers intervalLength units. An alpha of 255 means no shadow, 200
 * and 210 are markers, and any other alpha carries intensity (255 - alpha) / 255. A segment stays
 * open until setEnd replaces its Integer.MAX_VALUE end.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class ShadowEdgeSegment
{
	protected final int start;
	/**
	 * Integer.MAX_VALUE marks an open segment, so getLength is huge until setEnd is called.
	 */
	protected int end = Integer.MAX_VALUE;
	protected float startIntensity = 0;
	protected float endIntensity = 1f;
	protected float middleIntensity = -1f;
	protected int code;

	public ShadowEdgeSegment(int code, int start, float startIntensity)
	{
		this.code = code;
		this.start = start;
		this.startIntensity = startIntensity;
	}

	/**
	 * Maps marker 200 to code 0 and 210 to code 1; any other value is logged and yields null.
	 */
	public static ShadowEdgeSegment fromAlphaCode(int alphaCode, int start, float startIntensity)
	{
		int type;
		switch (alphaCode) {
			case 200: type = 0; break; // Single segment: start
			case 210: type = 1; break; // Double segment: start & middle
			default:
				Log.w("Shadow", "createFromAlphaCode() Invalid alpha code: " + alphaCode);
				return null;
		}

		return new ShadowEdgeSegment(type, start, startIntensity);
	}

	public static ShadowEdgeSegment fromPosition(int start, float startIntensity) {
		return new ShadowEdgeSegment(0, start, startIntensity);
	}

	public int getLength(){
		return Math.abs(end - start);
	}

	public boolean isEnded(){
		return end != Integer.MAX_VALUE;
	}

	public void markMiddle(float middleIntensity){
		this.middleIntensity = middleIntensity;
		this.code = 1;
	}

	public void setEnd(int end, float endIntensity) {
		this.end = end;
		this.endIntensity = endIntensity;
	}

	public static List<ShadowEdgeSegment> readShadows2(Bitmap map, float mapScale) {
		// Map units per pixel; for example, mapScale 0.25 gives 4, so pixel x=3 covers [12, 16).
		int intervalLength = Math.round(1f / mapScale);
		int alpha;
		int shadowAlphaCode = -1;
		int shadowCount = 0;
		float lastIntensity = -1f;
		List<ShadowEdgeSegment> shadows = null;
		int length = map.getWidth();
		int start, end;
		float intensity;

		// Example with mapScale 1 and alphas 255, 155, 200, 55, 255: x=1 opens a segment at 1 with
		// intensity 100/255, x=2 sets marker 200, and x=3 ends it at 4 with intensity 200/255.
		for (int x = 0; x < length; x++) {
			alpha = Color.alpha(map.getPixel(x, 0));
			start = x * intervalLength;
			end = start + intervalLength;
			intensity = (255 - alpha) / 255f;

			// A fully opaque pixel closes an open segment at the end of this pixel with intensity
			// 0, but only while a marker is active.
			if (alpha == 255) {
				// Check to close last shadow...
				if (shadowAlphaCode != -1 && shadowCount > 0) {
					ShadowEdgeSegment lastShadow = shadows.get(shadowCount - 1);
					if (!lastShadow.isEnded()) {
						lastShadow.setEnd(end, 0);
						if (shadowAlphaCode == 210 && lastShadow.middleIntensity < 0)
							Log.w("Shadow", "readShadows() Did not find middle shadow intensity value between x=" + lastShadow.start + " and x=" + lastShadow.end + ", with alpha value!=210,200,255");
						shadowAlphaCode = -1;
					}
				}
			}
			else if (alpha != 200 && alpha != 210){
				// An intensity pixel ends a marker-opened segment, records a 210 segment's middle
				// first, or starts a new segment when none is open.
				if (shadowCount > 0) {
					ShadowEdgeSegment lastShadow = shadows.get(shadowCount - 1);
					if (lastShadow.isEnded()) {
						shadows.add(ShadowEdgeSegment.fromPosition(start, intensity));
						shadowCount++;
					}
					else {
						if (shadowAlphaCode == 210) {
							if (lastShadow.middleIntensity < 0)
								lastShadow.markMiddle(intensity);
							else {
								lastShadow.setEnd(end, intensity);
								shadowAlphaCode = -1;
							}
						} else if (shadowAlphaCode == 200) {
							lastShadow.setEnd(end, intensity);
							shadowAlphaCode = -1;
						}
						else
							shadows.add(ShadowEdgeSegment.fromPosition(start, intensity));
					}
				}
				else {
					if (shadows == null)
						shadows = new ArrayList<>(3);

					if (shadowCount == 0 || shadows.get(shadowCount - 1).isEnded()) {
						shadows.add(ShadowEdgeSegment.fromPosition(start, intensity));
						shadowCount++;
					}
				}
			}
			else {
				// alpha is a marker value, 200 or 210
				if (shadowAlphaCode == -1) {
					// The first marker pixel of a run opens a segment one pixel back, using that
					// pixel's intensity; at x=0 there is no previous pixel, so only a warning is
					// logged.
					if (x == 0) {
						Log.w("Shadow", "drawEdge() Invalid elevation map, alpha channel starts with value " + alpha + " at x=0");
					}
					else {
						if (shadowCount == 0 || shadows.get(shadowCount - 1).isEnded()) {
							if (shadows == null)
								shadows = new ArrayList<>(3);

							shadows.add(ShadowEdgeSegment.fromAlphaCode(alpha, start - intervalLength, lastIntensity));
							shadowCount++;
						}
					}
				}

				shadowAlphaCode = alpha;
			}

			lastIntensity = intensity;
		}

		if (shadowCount > 0) {
			// Close a last shadow that is still open at the end of the map
			ShadowEdgeSegment lastShadow = shadows.get(shadows.size() - 1);
			if (!lastShadow.isEnded())
				lastShadow.setEnd(length * intervalLength, 0.5f);
		}

		// Null when no segment was found.
		return shadows;
	}
}
