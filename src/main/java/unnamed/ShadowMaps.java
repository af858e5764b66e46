/*
 * Loads optional left and right edge elevation maps from bitmap resources. For each side it keeps
 * the first pixel row as an int array and the shadow segments parsed from the same bitmap.
 * fromAttributes fills the settings from EffectView attributes. Queries treat a missing side as
 * length 0 with no shadows, and the shadow length getters fall back to a quarter of the map width.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bralatia.diabetescoach.free.R;

import java.util.List;

/**
 * Edge elevation map settings, read from the EffectView attributes.
 */
class ShadowMaps
{
	protected boolean enabled = true;
	protected int elevation = 0;
	protected float edgeExtraFactor = 1f;
	protected int[] leftElevationMap = null;
	protected int[] rightElevationMap = null;
	protected List<ShadowEdgeSegment> leftShadows = null;
	protected List<ShadowEdgeSegment> rightShadows = null;

	/**
	 * getScale only reaches ShadowEdgeSegment.readShadows2; the elevation arrays stay at bitmap
	 * resolution.
	 */
	public ShadowMaps(Context context, int elevation, float edgeExtraFactor, boolean hasShadow,
			int leftElevationMapID, int rightElevationMapID, float getScale)
	{
		this.enabled = hasShadow;
		this.elevation = elevation;
		this.edgeExtraFactor = edgeExtraFactor;

		Bitmap leftMap, rightMap;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling keeps one map pixel per array entry.
		options.inScaled = false;

		Resources res = context.getResources();

		// A resource id of 0 means that side has no map.
		leftMap = leftElevationMapID == 0 ? null: BitmapFactory.decodeResource(res, leftElevationMapID, options);
		rightMap = rightElevationMapID == 0 ? null : BitmapFactory.decodeResource(res, rightElevationMapID, options);

		if (leftMap != null) {
			leftShadows = ShadowEdgeSegment.readShadows2(leftMap, getScale);

			int[] map = new int[leftMap.getWidth()];
			// Reads only row 0: width pixels starting at x 0, y 0, with stride equal to the width.
			// Example: a 64x8 bitmap gives a 64-entry array.
			leftMap.getPixels(map, 0, map.length, 0, 0, map.length, 1);
			leftElevationMap = map;
		}

		if (rightMap != null) {
			rightShadows = ShadowEdgeSegment.readShadows2(rightMap, getScale);

			int[] map = new int[rightMap.getWidth()];
			rightMap.getPixels(map, 0, map.length, 0, 0, map.length, 1);
			rightElevationMap = map;
		}
	}

	public static ShadowMaps fromAttributes(Context context, TypedArray a, float scale)
	{
		// Defaults when an attribute is absent: elevation 0, factor 1, shadow enabled and no maps.
		return new ShadowMaps(context, a.getDimensionPixelSize(
				R.styleable.EffectView_effectElevation, 0),
				a.getFloat(R.styleable.EffectView_edgeExtraElevationFactor, 1f),
				a.getBoolean(R.styleable.EffectView_edgeShadow, true),
				a.getResourceId(R.styleable.EffectView_edgeElevationMapLeft, 0),
				a.getResourceId(R.styleable.EffectView_edgeElevationMapRight, 0),
				scale);
	}

	public boolean hasElevationMap(){
		return leftElevationMap != null || rightElevationMap != null;
	}

	public boolean hasLeftMap(){
		return leftElevationMap != null;
	}

	public boolean hasRightMap(){
		return rightElevationMap != null;
	}

	protected int getLeftLength()
	{
		return leftElevationMap == null ? 0 : leftElevationMap.length;
	}

	protected int getRightLength()
	{
		return rightElevationMap == null ? 0 : rightElevationMap.length;
	}

	protected int getScaledLeftLength(float childScale)
	{
		// Divides the map length by childScale and truncates: a 64-entry map at scale 1.5 gives
		// 42.
		return leftElevationMap == null ? 0 : (int) (leftElevationMap.length / childScale);
	}

	protected int getScaledRightLength(float childScale)
	{
		return rightElevationMap == null ? 0 : (int) (rightElevationMap.length / childScale);
	}

	protected boolean hasLeftShadows() {
		// True only when a map exists and at least one segment was parsed for it.
		return getLeftLength() != 0 && leftShadows != null && !leftShadows.isEmpty();
	}

	protected boolean hasRightShadows() {
		return getRightLength() != 0 && rightShadows != null && !rightShadows.isEmpty();
	}

	protected int getLeftShadowCount(){
		return leftShadows == null ? 0 : leftShadows.size();
	}

	protected int getRightShadowCount(){
		return rightShadows == null ? 0 : rightShadows.size();
	}

	protected ShadowEdgeSegment getLeftShadow(int index){
		// Returns null only when no segment list exists; an out-of-range index still fails inside
		// List.get.
		return leftShadows == null ? null : leftShadows.get(index);
	}

	protected ShadowEdgeSegment getRightShadow(int index) {
		return rightShadows == null ? null : rightShadows.get(index);
	}

	protected int getLeftShadowLength(int index)
	{
		int length = getLeftLength();
		if (length == 0)
			return 0;

		// The fallback applies only when the list is null or holds null at this index. Example: a
		// 64-entry map with no segments gives 16.
		ShadowEdgeSegment shadow = getLeftShadow(index);
		if (shadow == null)
			return length >> 2; // fall back to a quarter of the map length

		return shadow.getLength();
	}

	protected int getRightShadowLength(int index)
	{
		int length = getRightLength();
		if (length == 0)
			return 0;

		ShadowEdgeSegment shadow = getRightShadow(index);
		if (shadow == null)
			return length >> 2; // fall back to a quarter of the map length

		return shadow.getLength();
	}
}
